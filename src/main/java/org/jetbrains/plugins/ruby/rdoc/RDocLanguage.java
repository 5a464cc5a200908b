package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.lang.Language;

/**
 * The RDoc markup of Ruby documentation comments.
 */
public final class RDocLanguage extends Language {
  /**
   * The one instance, since a Language ID may be registered only once.
   */
  public static final RDocLanguage INSTANCE = new RDocLanguage();

  private RDocLanguage() {
    super("RDoc");
  }
}
