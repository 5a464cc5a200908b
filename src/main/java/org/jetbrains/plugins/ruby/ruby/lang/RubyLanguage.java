package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.lang.Language;

/**
 * The Ruby language; the template languages embed it and the parser definition, highlighter and
 * other language extensions are registered for it.
 */
public final class RubyLanguage extends Language {
  public static final RubyLanguage INSTANCE = new RubyLanguage();

  private RubyLanguage() {
    // Extensions register for this language under the id "ruby"; the other two strings are MIME
    // types.
    super("ruby", "text/ruby", "application/x-ruby");
  }

  @Override
  public String getDisplayName() {
    return "Ruby";
  }
}
