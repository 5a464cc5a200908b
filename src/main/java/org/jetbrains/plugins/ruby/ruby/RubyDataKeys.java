package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.util.Key;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Keys of the data that Ruby code keeps on PSI elements and files.
 */
public final class RubyDataKeys {
  /**
   * The element that a console file evaluates in; only set on the files of a language console.
   */
  public static final Key<RPsiElement> RUBY_CONSOLE_CONTEXT_KEY = Key.create("RUBY_CONSOLE_CONTEXT_KEY");

  private RubyDataKeys() {
  }
}
