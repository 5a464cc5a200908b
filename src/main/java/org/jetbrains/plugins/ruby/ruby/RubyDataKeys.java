package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.util.Key;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Keys of the data the Ruby support keeps on PSI files.
 */
public final class RubyDataKeys {
  /** The element a console's input is evaluated in; kept on the console's file and its copies. */
  public static final Key<RPsiElement> RUBY_CONSOLE_CONTEXT_KEY = Key.create("ruby.console.context");

  /**
   * Holds only constants; no instances.
   */
  private RubyDataKeys() {
  }
}
