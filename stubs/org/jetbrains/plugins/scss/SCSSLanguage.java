// Stand-in for the Sass plug-in: org.jetbrains.plugins.scss.SCSSLanguage.
package org.jetbrains.plugins.scss;

import com.intellij.lang.Language;
import com.intellij.psi.css.CssLanguage;

/** SCSS, the bracketed stylesheet language built on CSS. */
public class SCSSLanguage extends Language {
  public static final SCSSLanguage INSTANCE = new SCSSLanguage();

  private SCSSLanguage() {
    super(CssLanguage.INSTANCE, "SCSS");
  }
}
