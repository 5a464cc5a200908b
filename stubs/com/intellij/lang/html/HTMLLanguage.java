// Stand-in for the XML plug-in's com.intellij.lang.html.HTMLLanguage.
package com.intellij.lang.html;

import com.intellij.lang.LanguageASTFactory;
import com.intellij.lang.LanguageParserDefinitions;

import com.intellij.lang.xml.XMLLanguage;

/** The HTML language. */
public class HTMLLanguage extends XMLLanguage {
  public static final HTMLLanguage INSTANCE = new HTMLLanguage();

  static {
    // Registered on load; the platform reads plugin.xml.
    LanguageParserDefinitions.INSTANCE.addExplicitExtension(INSTANCE, new HTMLParserDefinition());
    LanguageASTFactory.INSTANCE.addExplicitExtension(INSTANCE, new HTMLParserDefinition.Factory());
    // Attributes and their values are of the XML language.
    LanguageASTFactory.INSTANCE.addExplicitExtension(XMLLanguage.INSTANCE, new HTMLParserDefinition.Factory());
  }

  private HTMLLanguage() {
    super(XMLLanguage.INSTANCE, "HTML", "text/html");
  }
}
