/*
 * Registers the ERb code style page. The display name uses the same "erb.title" key as the
 * configurable's title, and each createSettingsPage call builds a new ErbCodeStyleConfigurable
 * over the edited and original settings.
 */
package org.jetbrains.plugins.ruby.erb.formatter.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class ErbCodeStyleSettingsProvider extends CodeStyleSettingsProvider {
    @Override
    public String getConfigurableDisplayName() {
        return RBundle.message("erb.title");
    }

    @NotNull
    @Override
    public Configurable createSettingsPage(CodeStyleSettings settings, CodeStyleSettings originalSettings) {
        return new ErbCodeStyleConfigurable(settings, originalSettings);
    }
}
