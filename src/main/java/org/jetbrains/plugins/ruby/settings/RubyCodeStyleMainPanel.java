package org.jetbrains.plugins.ruby.settings;

import com.intellij.application.options.TabbedLanguageCodeStylePanel;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * The Ruby code style page: the tabs of the settings that the Ruby language code style settings
 * provider customizes.
 */
public class RubyCodeStyleMainPanel extends TabbedLanguageCodeStylePanel {
  public RubyCodeStyleMainPanel(CodeStyleSettings currentSettings, CodeStyleSettings settings) {
    super(RubyLanguage.INSTANCE, currentSettings, settings);
  }

  /**
   * The page shows only these four tabs. A Ruby option appears only on a tab whose settings the
   * provider customizes.
   */
  @Override
  protected void initTabs(CodeStyleSettings settings) {
    // The tabs appear in the order of these calls.
    addIndentOptionsTab(settings);
    addSpacesTab(settings);
    addBlankLinesTab(settings);
    addWrappingAndBracesTab(settings);
  }
}
