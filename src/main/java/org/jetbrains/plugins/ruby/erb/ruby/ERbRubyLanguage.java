package org.jetbrains.plugins.ruby.erb.ruby;

import com.intellij.lang.Language;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Ruby as the template data language of an ERB file ({@code script.rb.erb}), kept apart from the
 * Ruby code inside the tags.
 */
public final class ERbRubyLanguage extends Language {
  public static final ERbRubyLanguage INSTANCE = new ERbRubyLanguage();

  private ERbRubyLanguage() {
    // A Ruby dialect with its own ID, so it can be told apart from RubyLanguage.
    super(RubyLanguage.INSTANCE, "ERB_RUBY");
  }
}
