// Stand-in for the host platform's com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider.
package com.intellij.psi.codeStyle;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.lang.Language;
import standin.Host;
import standin.PluginXml;

/** A language's code style: its sample, the options it shows, and its defaults ("langCodeStyleSettingsProvider"). */
public abstract class LanguageCodeStyleSettingsProvider extends CodeStyleSettingsProvider {
  /** The groups of options on a code style page. */
  public enum SettingsType {
    BLANK_LINES_SETTINGS, SPACING_SETTINGS, WRAPPING_AND_BRACES_SETTINGS, INDENT_SETTINGS, COMMENTER_SETTINGS, LANGUAGE_SPECIFIC
  }

  @Override
  public abstract Language getLanguage();

  public abstract String getCodeSample(SettingsType settingsType);

  public void customizeSettings(CodeStyleSettingsCustomizable consumer, SettingsType settingsType) {
  }

  public IndentOptionsEditor getIndentOptionsEditor() {
    return null;
  }

  /** Sets the language's own defaults on new settings. */
  protected void customizeDefaults(CommonCodeStyleSettings commonSettings, CommonCodeStyleSettings.IndentOptions indentOptions) {
  }

  public static LanguageCodeStyleSettingsProvider forLanguage(Language language) {
    try {
      Host host = Host.get();
      for (PluginXml.Entry entry : host.entries("com.intellij.langCodeStyleSettingsProvider")) {
        Object provider = host.instance(entry);
        if (provider instanceof LanguageCodeStyleSettingsProvider p && p.getLanguage() == language) return p;
      }
    }
    catch (IllegalStateException ignored) {
    }
    return null;
  }
}
