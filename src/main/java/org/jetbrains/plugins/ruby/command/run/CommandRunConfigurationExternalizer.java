/*
 * Saves and loads the gem name, executable name, argument string and working directory of a
 * command run configuration as named options on a JDOM element. The option names are the string
 * constants below. Reading goes through the inherited option map built from the element, and
 * writing goes through the inherited writeOption, one call per field. One shared instance is
 * handed out by getInstance.
 */
package org.jetbrains.plugins.ruby.command.run;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

public class CommandRunConfigurationExternalizer extends SettingsExternalizer {
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static final CommandRunConfigurationExternalizer myInstance = new CommandRunConfigurationExternalizer();

  @NonNls public static final String COMMAND_CONFIG_SETTINGS_ID = "COMMAND_CONFIG_SETTINGS_ID";
  @NonNls public static final String GEM_NAME = "GEM_NAME";
  @NonNls public static final String EXECUTABLE_NAME = "EXECUTABLE_NAME";
  @NonNls public static final String EXECUTABLE_ARGS = "EXECUTABLE_ARGS";
  @NonNls public static final String WORKING_DIR = "WORKING_DIR";

  public static CommandRunConfigurationExternalizer getInstance() {
    return myInstance;
  }

  @Override
  @NotNull
  public String getID() {
    return COMMAND_CONFIG_SETTINGS_ID;
  }

  public void readExternal(final CommandRunConfiguration config, final Element element) {
    // A key absent from the element makes get return null, and that null is passed straight to the
    // matching setter.
    final Map<String, String> optionsByName = buildOptionsByElement(element);
    config.setGemName(optionsByName.get(GEM_NAME));
    config.setExecutableName(optionsByName.get(EXECUTABLE_NAME));
    config.setExecutableArguments(optionsByName.get(EXECUTABLE_ARGS));
    config.setWorkingDirectory(optionsByName.get(WORKING_DIR));
  }

  public void writeExternal(final CommandRunConfiguration config, final Element element) {
    writeOption(GEM_NAME, config.getGemName(), element);
    writeOption(EXECUTABLE_NAME, config.getExecutableName(), element);
    writeOption(EXECUTABLE_ARGS, config.getExecutableArguments(), element);
    writeOption(WORKING_DIR, config.getWorkingDirectory(), element);
  }
}
