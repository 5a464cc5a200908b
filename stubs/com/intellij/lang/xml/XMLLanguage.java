// Stand-in for the XML plug-in's com.intellij.lang.xml.XMLLanguage.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

/** The XML language, base of HTML. */
public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  private XMLLanguage() {
    super("XML", "text/xml");
  }

  protected XMLLanguage(Language baseLanguage, String id, String... mimeTypes) {
    super(baseLanguage, id, mimeTypes);
  }
}
