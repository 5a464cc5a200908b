/*
 * Declares the single Slim language instance with its id and MIME type, marked as a template
 * language.
 */
package org.jetbrains.plugins.slim;

import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.TemplateLanguage;

/**
 * The Slim template language.
 */
public final class SlimLanguage extends Language implements TemplateLanguage {
  public static final SlimLanguage INSTANCE = new SlimLanguage();

  private SlimLanguage() {
    super("Slim", "text/x-slim");
  }
}
