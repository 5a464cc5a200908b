// Stand-in for the host platform's com.intellij.openapi.fileTypes.PlainTextLanguage.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

/** The language of plain text files. */
public final class PlainTextLanguage extends Language {
  public static final PlainTextLanguage INSTANCE = new PlainTextLanguage();

  private PlainTextLanguage() {
    super("TEXT", "text/plain");
  }
}
