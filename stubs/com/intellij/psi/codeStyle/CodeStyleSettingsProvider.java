// Stand-in for the host platform's com.intellij.psi.codeStyle.CodeStyleSettingsProvider.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.options.Configurable;

/** Gives a code style settings page and the plug-in's custom settings ("codeStyleSettingsProvider"). */
public abstract class CodeStyleSettingsProvider {
  public CustomCodeStyleSettings createCustomSettings(CodeStyleSettings settings) {
    return null;
  }

  public Configurable createSettingsPage(CodeStyleSettings settings, CodeStyleSettings modelSettings) {
    return null;
  }

  public String getConfigurableDisplayName() {
    Language language = getLanguage();
    return language == null ? null : language.getDisplayName();
  }

  public Language getLanguage() {
    return null;
  }
}
