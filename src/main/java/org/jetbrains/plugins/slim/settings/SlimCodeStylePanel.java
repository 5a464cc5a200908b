/*
 * Builds the Slim code style panel on the standard tabbed panel, but its initTabs override adds
 * only the indent options tab, using the settings it is given.
 */
package org.jetbrains.plugins.slim.settings;

import com.intellij.application.options.TabbedLanguageCodeStylePanel;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.plugins.slim.SlimLanguage;

final class SlimCodeStylePanel extends TabbedLanguageCodeStylePanel {
    SlimCodeStylePanel(CodeStyleSettings currentSettings, CodeStyleSettings settings) {
        super(SlimLanguage.INSTANCE, currentSettings, settings);
    }

    @Override
    protected void initTabs(CodeStyleSettings settings) {
        addIndentOptionsTab(settings);
    }
}
