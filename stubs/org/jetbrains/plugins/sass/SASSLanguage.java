// Stand-in for the Sass plug-in: org.jetbrains.plugins.sass.SASSLanguage.
package org.jetbrains.plugins.sass;

import com.intellij.lang.Language;
import com.intellij.psi.css.CssLanguage;

/** Sass, the indented stylesheet language built on CSS. */
public class SASSLanguage extends Language {
  public static final SASSLanguage INSTANCE = new SASSLanguage();

  private SASSLanguage() {
    super(CssLanguage.INSTANCE, "SASS");
  }
}
