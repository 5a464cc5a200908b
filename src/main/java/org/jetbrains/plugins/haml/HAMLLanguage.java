/*
 * One shared language object with id Haml and MIME type text/x-haml, marked as a template
 * language.
 */
package org.jetbrains.plugins.haml;

import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.TemplateLanguage;

/**
 * The HAML template language.
 */
public final class HAMLLanguage extends Language implements TemplateLanguage {
  public static final HAMLLanguage INSTANCE = new HAMLLanguage();

  private HAMLLanguage() {
    super("Haml", "text/x-haml");
  }
}
