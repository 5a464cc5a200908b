/*
 * Saves and restores the IRB-specific fields of an IrbRunConfiguration (script path, script
 * arguments and the Rails console flag) as named options on an XML element, using
 * SettingsExternalizer's writeOption and buildOptionsByElement helpers. One shared instance is
 * reached through getInstance, and getID returns the key this group of settings is known by.
 */
package org.jetbrains.plugins.ruby.console.config;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

final class IrbRunConfigurationExternalizer extends SettingsExternalizer {
    @NonNls
    public static final String IRB_RUN_CONFIG_SETTINGS_ARGS = "IRB_RUN_CONFIG";

    @NonNls
    private static final String SCRIPT_PATH = "SCRIPT_PATH";
    @NonNls
    private static final String SCRIPT_ARGS = "SCRIPT_ARGS";
    @NonNls
    private static final String IS_RAILS_CONSOLE = "IS_RAILS_CONSOLE";
    private static final IrbRunConfigurationExternalizer ourInstance = new IrbRunConfigurationExternalizer();

    private IrbRunConfigurationExternalizer() {

    }

    public void writeExternal(@NotNull IrbRunConfiguration configuration, @NotNull Element element) {
        writeOption(SCRIPT_PATH, configuration.getScriptPath(), element);
        writeOption(SCRIPT_ARGS, configuration.getScriptArgs(), element);
        // The flag is stored as the text "true" or "false".
        writeOption(IS_RAILS_CONSOLE, Boolean.toString(configuration.isRailsConsole()), element);
    }

    public void readExternal(@NotNull IrbRunConfiguration configuration, @NotNull Element element) {
        final Map<String, String> optionsByName = buildOptionsByElement(element);

        // An option missing from the element comes back from the map as null and is passed to the
        // setter unchanged.
        configuration.setScriptPath(optionsByName.get(SCRIPT_PATH));
        configuration.setScriptArgs(optionsByName.get(SCRIPT_ARGS));
        // parseBoolean yields false for a missing option or any text other than "true" in any
        // case, so an element without IS_RAILS_CONSOLE reads as a plain IRB console.
        configuration.setRailsConsole(Boolean.parseBoolean(optionsByName.get(IS_RAILS_CONSOLE)));
    }

    @Override
    @NotNull
    public String getID() {
        return IRB_RUN_CONFIG_SETTINGS_ARGS;
    }

    public static IrbRunConfigurationExternalizer getInstance() {
        return ourInstance;
    }
}
