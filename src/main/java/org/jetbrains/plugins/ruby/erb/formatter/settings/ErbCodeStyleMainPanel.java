/*
 * Tabbed code style panel bound to the RHTML language; initTabs adds only the indent options tab,
 * so ERb shows indentation settings and no other tabs.
 */
package org.jetbrains.plugins.ruby.erb.formatter.settings;

import com.intellij.application.options.TabbedLanguageCodeStylePanel;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.plugins.ruby.erb.ERbLanguage;

public class ErbCodeStyleMainPanel extends TabbedLanguageCodeStylePanel {
  protected ErbCodeStyleMainPanel(CodeStyleSettings currentSettings, CodeStyleSettings settings) {
    super(ERbLanguage.RHTML, currentSettings, settings);
  }

  @Override
  protected void initTabs(CodeStyleSettings settings) {
    addIndentOptionsTab(settings);
  }

}
