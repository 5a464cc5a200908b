// Stand-in for the CSS plug-in: the CSS language.
package com.intellij.psi.css;

import com.intellij.lang.Language;

/** The language of cascading style sheets. */
public class CssLanguage extends Language {
  public static final CssLanguage INSTANCE = new CssLanguage();

  private CssLanguage() {
    super("CSS");
  }
}
