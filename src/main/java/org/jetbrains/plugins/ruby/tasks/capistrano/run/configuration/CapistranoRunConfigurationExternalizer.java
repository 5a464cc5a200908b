/*
 * Persists the task name, task arguments and stage of a Capistrano run configuration as named
 * options on a JDOM element, using the option helpers of the settings base class. One shared
 * instance is exposed through getInstance. writeExternal and readExternal use the same three keys,
 * so a key renamed in one must be renamed in the other.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

public class CapistranoRunConfigurationExternalizer extends SettingsExternalizer {

  private final static CapistranoRunConfigurationExternalizer myInstance = new CapistranoRunConfigurationExternalizer();

  @NonNls public final static String ID = "CAPISTRANO_RUN_CONFIG_SETTINGS_ID";
  @NonNls public final static String TASK_NAME = "CAPISTRANO_TASK_NAME";
  @NonNls public final static String TASK_ARGS = "CAPISTRANO_TASK_ARGS";
  @NonNls public final static String TASK_STAGE= "CAPISTRANO_STAGE";

  @Override
  @NotNull
  public String getID() {
    return ID;
  }

  public static CapistranoRunConfigurationExternalizer getInstance() {
    return myInstance;
  }

  public void writeExternal(CapistranoRunConfiguration config, Element elem) {
    writeOption(TASK_NAME, config.getTaskName(), elem);
    writeOption(TASK_ARGS, config.getTaskArgs(), elem);
    writeOption(TASK_STAGE, config.getStage(), elem);
  }

  public void readExternal(CapistranoRunConfiguration config, Element elem) {
    // Options are collected into a name-keyed map first, so the order of options in the element
    // does not matter.
    Map<String, String> optionsByName = buildOptionsByElement(elem);
    // An option absent from the element gives null from the map lookup, and that null is passed
    // straight to the setter.
    config.setTaskName(optionsByName.get(TASK_NAME));
    config.setTaskArgs(optionsByName.get(TASK_ARGS));
    config.setStage(optionsByName.get(TASK_STAGE));
  }

}
