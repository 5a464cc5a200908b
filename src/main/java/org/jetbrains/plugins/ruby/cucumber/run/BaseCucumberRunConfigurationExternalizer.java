/*
 * Saves a Cucumber run configuration's settings as named string options in an XML element and
 * reads them back. writeExternal stores each setting and a settings version. readExternal reads
 * the options into a map and sets each value from it. The preload server is kept as three boolean
 * flags, one per server kind, and rebuilt from them.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

public abstract class BaseCucumberRunConfigurationExternalizer extends SettingsExternalizer {

    /**
     * Written with every save through writeCurrentVersion.
     */
    @NonNls public static final String CURRENT_SETTINGS_VERSION = "2";

    @NonNls private static final String CUCUMBER_ARGS = "CUCUMBER_ARGS";
    @NonNls private static final String RUNNER_VERSION = "RUNNER_VERSION";
    @NonNls private static final String TESTS_FOLDER_PATH = "TESTS_FOLDER_PATH";
    @NonNls private static final String TEST_SCRIPT_PATH = "TEST_SCRIPT_PATH";
    @NonNls private static final String TEST_TAGS_FILTER = "TEST_TAGS_FILTER";
    @NonNls private static final String TEST_NAME_FILTER = "TEST_NAME_FILTER";
    @NonNls private static final String TEST_FILE_MASK = "TEST_FILE_MASK";
    @NonNls private static final String TEST_TEST_TYPE = "TEST_TEST_TYPE";
    @NonNls private static final String FULL_BACKTRACE = "FULL_BACKTRACE";
    @NonNls private static final String VERBOSE_OPTION = "VERBOSE_OPTION";
    @NonNls private static final String DRB = "DRB";
    @NonNls private static final String ZEUS = "ZEUS";
    @NonNls private static final String SPRING = "SPRING";

    @NonNls private static final String CUCUMBER_RUNNER_PATH = "CUCUMBER_RUNNER_PATH";
    @NonNls private static final String USE_CUSTOM_RUNNER = "USE_CUSTOM_RUNNER";


    public void writeExternal(BaseCucumberRunConfiguration config, Element elem) {
        writeOption(TEST_FILE_MASK, config.getTestFileMask(), elem);
        writeOption(TEST_TEST_TYPE, config.getTestType().toString(), elem);
        writeOption(TESTS_FOLDER_PATH, config.getTestsFolderPath(), elem);
        writeOption(TEST_SCRIPT_PATH, config.getTestScriptPath(), elem);
        writeOption(TEST_TAGS_FILTER, config.getTagsFilters(), elem);
        writeOption(TEST_NAME_FILTER, config.getFeatureElementNameFilter(), elem);
        writeOption(CUCUMBER_ARGS, config.getRunnerOptions(), elem);
        writeOption(RUNNER_VERSION, config.getRunnerGemVersion(), elem);
        writeOption(FULL_BACKTRACE, String.valueOf(config.isBacktraceEnabled()), elem);
        writeOption(VERBOSE_OPTION, String.valueOf(config.isVerboseEnabled()), elem);
        // Only one of the three flags can be true, since each compares the same single preload
        // server value.
        writeOption(DRB, String.valueOf(config.getPreloadServer() == PreLoadUtil.PreLoadServer.DRb), elem);
        writeOption(ZEUS, String.valueOf(config.getPreloadServer() == PreLoadUtil.PreLoadServer.Zeus), elem);
        writeOption(SPRING, String.valueOf(config.getPreloadServer() == PreLoadUtil.PreLoadServer.Spring), elem);

        writeOption(CUCUMBER_RUNNER_PATH, config.getCustomCucumberRunnerPath(), elem);
        writeOption(USE_CUSTOM_RUNNER, String.valueOf(config.shouldUseCustomCucumberRunner()), elem);

        // Stamps the settings version after all options are written.
        writeCurrentVersion(elem, CURRENT_SETTINGS_VERSION);
    }

    public void readExternal(BaseCucumberRunConfiguration config, Element elem) {

        // Missing options give null from the map, so each setter below must accept null.
        Map<String, String> optionsByName = buildOptionsByElement(elem);

        config.setTestFileMask(optionsByName.get(TEST_FILE_MASK));

        String type_value = optionsByName.get(TEST_TEST_TYPE);
        // An unknown stored name makes valueOf throw IllegalArgumentException; a missing one keeps
        // the current test type.
        if (type_value != null)
            config.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.valueOf(type_value));

        config.setTestsFolderPath(optionsByName.get(TESTS_FOLDER_PATH));
        config.setTestScriptPath(optionsByName.get(TEST_SCRIPT_PATH));
        config.setTagsFilter(optionsByName.get(TEST_TAGS_FILTER));
        config.setFeatureElementNameFilter(optionsByName.get(TEST_NAME_FILTER));
        config.setRunnerOptions(optionsByName.get(CUCUMBER_ARGS));
        config.setRunnerGemVersion(optionsByName.get(RUNNER_VERSION));
        // Boolean.valueOf returns false for null or any text other than "true" in any case, so
        // missing flags read as off.
        config.setBacktraceEnabled(Boolean.valueOf(optionsByName.get(FULL_BACKTRACE)));
        config.setVerboseEnabled(Boolean.valueOf(optionsByName.get(VERBOSE_OPTION)));

        // Checked in order DRb, Zeus, Spring; if none is true the configuration's current preload
        // server is left unchanged.
        if (Boolean.valueOf(optionsByName.get(DRB))) {
            config.setPreloadServer(PreLoadUtil.PreLoadServer.DRb);
        } else if (Boolean.valueOf(optionsByName.get(ZEUS))) {
            config.setPreloadServer(PreLoadUtil.PreLoadServer.Zeus);
        } else if (Boolean.valueOf(optionsByName.get(SPRING))) {
            config.setPreloadServer(PreLoadUtil.PreLoadServer.Spring);
        }

        config.setCustomCucumberRunnerPath(optionsByName.get(CUCUMBER_RUNNER_PATH));
        config.setShouldUseCustomCucumberRunner(Boolean.valueOf(optionsByName.get(USE_CUSTOM_RUNNER)));

    }
}
