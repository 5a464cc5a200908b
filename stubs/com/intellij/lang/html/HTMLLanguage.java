// Stand-in for the XML plug-in's com.intellij.lang.html.HTMLLanguage.
package com.intellij.lang.html;

import com.intellij.lang.xml.XMLLanguage;

/** The HTML language. */
public class HTMLLanguage extends XMLLanguage {
  public static final HTMLLanguage INSTANCE = new HTMLLanguage();

  private HTMLLanguage() {
    super(XMLLanguage.INSTANCE, "HTML", "text/html");
  }
}
