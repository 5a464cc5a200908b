// Stand-in for the host platform's com.intellij.openapi.fileTypes.LanguageFileType.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

/** A text file type whose files are of one language. */
public abstract class LanguageFileType implements FileType {
  private final Language myLanguage;
  private final boolean mySecondary;

  /** For file types that give their language by overriding getLanguage. */
  protected LanguageFileType() {
    this(null, false);
  }

  protected LanguageFileType(Language language) {
    this(language, false);
  }

  protected LanguageFileType(Language language, boolean secondary) {
    myLanguage = language;
    mySecondary = secondary;
  }

  public Language getLanguage() {
    return myLanguage;
  }

  @Override
  public final boolean isBinary() {
    return false;
  }

  @Override
  public String toString() {
    return getName();
  }
}
