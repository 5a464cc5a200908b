/*
 * Supplies the Ruby entry for the code style settings: a settings page titled "Ruby", the language
 * it applies to, and the Ruby-specific custom settings object. The page is an anonymous
 * configurable whose panel is built on demand from the settings the platform passes in.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.lang.Language;
import com.intellij.openapi.options.Configurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public class RubyCodeStyleSettingsProvider extends CodeStyleSettingsProvider {
    @NotNull
    public Configurable createSettingsPage(CodeStyleSettings settings, CodeStyleSettings originalSettings) {
        return new CodeStyleAbstractConfigurable(settings, originalSettings, "Ruby") {
            @Override
            protected CodeStyleAbstractPanel createPanel(CodeStyleSettings settings) {
                // The panel gets the configurable's current settings and the settings handed to
                // createPanel as two separate arguments.
                return new RubyCodeStyleMainPanel(getCurrentSettings(), settings);
            }

            @Override
            public String getHelpTopic() {
                return "reference.settingsdialog.rubycodestyle";
            }
        };
    }

    @Override
    public String getConfigurableDisplayName() {
        return "Ruby";
    }

    @Override
    public Language getLanguage() {
        return RubyLanguage.INSTANCE;
    }

    @Nullable
    @Override
    public CustomCodeStyleSettings createCustomSettings(CodeStyleSettings settings) {
        // A fresh Ruby settings object is created for each container, so its values are stored
        // alongside that container's other settings.
        return new RubyCodeStyleSettings(settings);
    }
}
