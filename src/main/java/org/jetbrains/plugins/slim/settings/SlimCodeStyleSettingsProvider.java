/*
 * Adds a Slim page to the code style settings dialog. createSettingsPage returns a configurable
 * titled with the Slim display name, and that configurable builds a SlimCodeStylePanel for the
 * page.
 */
package org.jetbrains.plugins.slim.settings;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.openapi.options.Configurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.SlimLanguage;

public final class SlimCodeStyleSettingsProvider extends CodeStyleSettingsProvider {
    @NotNull
    @Override
    public Configurable createSettingsPage(CodeStyleSettings settings, CodeStyleSettings originalSettings) {
        return new CodeStyleAbstractConfigurable(settings, originalSettings, SlimLanguage.INSTANCE.getDisplayName()) {
            @Override
            protected CodeStyleAbstractPanel createPanel(final CodeStyleSettings settings) {
                // Passes the configurable's current settings first and the settings being edited
                // second, the same order as the panel constructor.
                return new SlimCodeStylePanel(getCurrentSettings(), settings);
            }

            @Override
            public String getHelpTopic() {
                // Help topic id that the IDE looks up when help is requested on this page.
                return "reference.settingsdialog.codestyle.slim";
            }
        };
    }

    @Override
    public String getConfigurableDisplayName() {
        // Uses the same name as the configurable title, so the dialog entry matches the page
        // heading.
        return SlimLanguage.INSTANCE.getDisplayName();
    }
}
