package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

/**
 * Base of the file types whose files hold Ruby code: callers test for it to tell Ruby sources from
 * other files.
 */
public abstract class AbstractRubyFileType extends LanguageFileType {
  /**
   * A subclass chooses the language, for example RubyFileType with Ruby.
   */
  protected AbstractRubyFileType(Language language) {
    super(language);
  }
}
