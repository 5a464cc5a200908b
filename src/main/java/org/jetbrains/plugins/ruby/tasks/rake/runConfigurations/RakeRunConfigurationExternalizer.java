/*
 * Converts a RakeRunConfiguration to and from named string options in an XML element, using the
 * writeOption and buildOptionsByElement helpers inherited from SettingsExternalizer. writeExternal
 * stores the task name, arguments, attached test frameworks, three rake flags and test options.
 * readExternal reads the same keys back, so absent flags become false and absent test options
 * become an empty string. It also honours an older flag that can only add the TEST_UNIT framework.
 * One shared instance is handed out by getInstance.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class RakeRunConfigurationExternalizer extends SettingsExternalizer {
  /**
   * Created once when the class loads and returned by getInstance.
   */
  private static final RakeRunConfigurationExternalizer myInstance = new RakeRunConfigurationExternalizer();

  @NonNls private static final String RAKE_RUN_CONFIG_SETTINGS_ID = "RAKE_RUN_CONFIG_SETTINGS_ID";
  /**
   * The option keys below are the names stored in the element; readExternal looks values up by
   * these exact strings, so renaming one loses that value for configurations saved under the old
   * name.
   */
  @NonNls private static final String RAKE_TASK_NAME = "RAKE_TASK_NAME";
  @NonNls private static final String RAKE_TASK_ARGS = "RAKE_TASK_ARGS";
  @NonNls private static final String RAKE_TASK_ATTACHED_TEST_FRAMEWORKS = "RAKE_TASK_ATTACHED_TEST_FRAMEWORKS";
  /** @deprecated this is preserved for compatibility; now RakeUtil.taskRequiresTest defines if runner UI is attached. */
  @Deprecated @NonNls private static final String RAKE_TASK_SHOULD_ATTACH_TEST_RUNNER_UI = "RAKE_TASK_SHOULD_ATTACH_TEST_RUNNER_UI";

  @NonNls private static final String RAKE_TASK_OPTION_TRACE = "RAKE_TASK_OPTION_TRACE";
  @NonNls private static final String RAKE_TASK_OPTION_DRYRUN = "RAKE_TASK_OPTION_DRYRUN";
  @NonNls private static final String RAKE_TASK_OPTION_PREREQS = "RAKE_TASK_OPTION_PREREQS";
  @NonNls private static final String RAKE_TASK_OPTION_TESTOPTS = "RAKE_TASK_OPTION_TESTOPTS";

  @NotNull
  @Override
  public String getID() {
    return RAKE_RUN_CONFIG_SETTINGS_ID;
  }

  public void writeExternal(final RakeRunConfiguration config, final Element element) {
    writeOption(RAKE_TASK_NAME, config.getTaskName(), element);
    writeOption(RAKE_TASK_ARGS, config.getTaskArgs(), element);
    // The framework list is flattened into one string by SupportedTestFramework.serialize and
    // rebuilt with deserialize in readExternal.
    writeOption(RAKE_TASK_ATTACHED_TEST_FRAMEWORKS, SupportedTestFramework.serialize(config.getAttachedTestFrameworks()), element);
    writeOption(RAKE_TASK_OPTION_TRACE, String.valueOf(config.isOptionTraceEnabled()), element);
    writeOption(RAKE_TASK_OPTION_DRYRUN, String.valueOf(config.isOptionDryrunEnabled()), element);
    writeOption(RAKE_TASK_OPTION_PREREQS, String.valueOf(config.isOptionPrereqsEnabled()), element);
    // notNullize turns a null value into an empty string, so this option is always written as
    // text.
    writeOption(RAKE_TASK_OPTION_TESTOPTS, StringUtil.notNullize(config.getTestopts()), element);
  }

  public void readExternal(final RakeRunConfiguration config, final Element element) {
    final Map<String, String> optionsByName = buildOptionsByElement(element);
    // An absent key yields null here, and that null is passed straight to the setters for name and
    // arguments.
    config.setTaskName(optionsByName.get(RAKE_TASK_NAME));
    config.setTaskArgs(optionsByName.get(RAKE_TASK_ARGS));

    // Boolean.valueOf returns true only for the text "true" in any letter case, so a missing or
    // malformed flag reads as false.
    config.setOptionTrace(Boolean.valueOf(optionsByName.get(RAKE_TASK_OPTION_TRACE)));
    config.setOptionDryrun(Boolean.valueOf(optionsByName.get(RAKE_TASK_OPTION_DRYRUN)));
    config.setOptionPrereqs(Boolean.valueOf(optionsByName.get(RAKE_TASK_OPTION_PREREQS)));
    config.setTestopts(StringUtil.notNullize(optionsByName.get(RAKE_TASK_OPTION_TESTOPTS)));

    final List<SupportedTestFramework> frs = new ArrayList<SupportedTestFramework>();

    final String serialized_attached_fr_info = optionsByName.get(RAKE_TASK_ATTACHED_TEST_FRAMEWORKS);
    // Configurations saved without this key start from an empty list, which only the legacy flag
    // below can extend.
    if (serialized_attached_fr_info != null) {
      frs.addAll(SupportedTestFramework.deserialize(serialized_attached_fr_info));
    }

    // Process previous serialization format (RAKE_TASK_SHOULD_ATTACH_TEST_RUNNER_UI) for compatibility
    if (Boolean.valueOf(optionsByName.get(RAKE_TASK_SHOULD_ATTACH_TEST_RUNNER_UI))) {
      // writeExternal never writes the legacy flag, so it only comes from older saved data; the
      // contains check keeps TEST_UNIT from being listed twice when the newer key already names
      // it.
      if (!frs.contains(SupportedTestFramework.TEST_UNIT)) {
        frs.add(SupportedTestFramework.TEST_UNIT);
      }
    }

    config.setAttachedTestFrameworks(frs);
  }


  public static RakeRunConfigurationExternalizer getInstance() {
    return myInstance;
  }
}
