/*
 * Saves and restores a Spork server run configuration's script path, script arguments and test
 * framework as named options on an XML element, using the inherited writeOption and
 * buildOptionsByElement helpers. One shared instance is reached through getInstance. The framework
 * is written under two keys. When reading, TEST_FRAMEWORK_ARGS is preferred, SPORK_RUN_CONFIG is
 * the fallback, and RSPEC is used when neither gives a usable value.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import com.intellij.openapi.diagnostic.Logger;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class SporkServerRunConfigurationExternalizer extends SettingsExternalizer {
    private static final Logger LOG = Logger.getInstance(SporkServerRunConfigurationExternalizer.class);

    private static final SporkServerRunConfigurationExternalizer myInstance =
            new SporkServerRunConfigurationExternalizer();

    @NonNls
    private static final String SCRIPT_PATH = "SCRIPT_PATH";
    @NonNls
    private static final String SCRIPT_ARGS = "SCRIPT_ARGS";
    @NonNls
    private static final String TEST_FRAMEWORK_ARGS = "TEST_FRAMEWORK_ARGS";
    @NonNls
    public static final String SPORK_RUN_CONFIG_SETTINGS_ARGS = "SPORK_RUN_CONFIG";

    public void writeExternal(SporkServerRunConfiguration config, Element elem) {

        writeOption(SCRIPT_PATH, config.getScriptPath(), elem);
        writeOption(SCRIPT_ARGS, config.getScriptArgs(), elem);
        // The framework is stored as its toString text, which readExternal turns back into a
        // constant with valueOf.
        writeOption(TEST_FRAMEWORK_ARGS, config.getTestFramework().toString(), elem);
        writeOption(SPORK_RUN_CONFIG_SETTINGS_ARGS, config.getTestFramework().toString(), elem);

    }

    public void readExternal(SporkServerRunConfiguration config, Element elem) {
        Map<String, String> optionsByName = buildOptionsByElement(elem);
        // An option that is absent from the element reaches the setter as null.
        config.setScriptPath(optionsByName.get(SCRIPT_PATH));
        config.setScriptArgs(optionsByName.get(SCRIPT_ARGS));

        String testFrameWorkStr = optionsByName.get(TEST_FRAMEWORK_ARGS);
        if (testFrameWorkStr == null) {
            testFrameWorkStr = optionsByName.get(SPORK_RUN_CONFIG_SETTINGS_ARGS);
        }
        SupportedTestFramework testFramework = null;
        if (testFrameWorkStr != null) {
            try {
                // An unknown name makes valueOf throw IllegalArgumentException. The error is
                // logged and the framework falls back to RSPEC below.
                testFramework = SupportedTestFramework.valueOf(testFrameWorkStr);
            } catch (IllegalArgumentException e) {
                LOG.error(e);
            }
        }
        config.setTestFramework(testFramework != null ? testFramework : SupportedTestFramework.RSPEC);

    }

    public static SporkServerRunConfigurationExternalizer getInstance() {
        return myInstance;
    }

    @NotNull
    public String getID() {
        // The ID is the same string as the secondary framework option key, SPORK_RUN_CONFIG.
        return SPORK_RUN_CONFIG_SETTINGS_ARGS;
    }
}
