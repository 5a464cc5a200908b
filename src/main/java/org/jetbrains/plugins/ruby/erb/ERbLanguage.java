package org.jetbrains.plugins.ruby.erb;

import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.TemplateLanguage;

/**
 * The ERB template language: template text with Ruby code in {@code <% %>} tags.
 */
public class ERbLanguage extends Language implements TemplateLanguage {
  public static final ERbLanguage RHTML = new ERbLanguage();

  private ERbLanguage() {
    // "RHTML" is the language ID and must be unique among registered languages; users see "ERB"
    // from getDisplayName.
    super("RHTML", "application/x-erb");
  }

  @Override
  public String getDisplayName() {
    return "ERB";
  }
}
