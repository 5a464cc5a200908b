/*
 * Saves a Zeus configuration's command name and arguments as named options in a JDOM element, and
 * restores them, using SettingsExternalizer's writeOption and buildOptionsByElement. A single
 * shared instance is created on first use through a holder class and reached with getInstance.
 */
package org.jetbrains.plugins.ruby.rails.preload.zeus;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

public class ZeusRunConfigurationExternalizer extends SettingsExternalizer {

  /**
   * getID returns this identifier for the externalizer.
   */
  public static final String ID = "ZEUS_RUN_CONFIG_SETTING";


  /**
   * Option names under which the two values are stored; reading and writing use the same keys.
   */
  private static final String COMMAND_NAME = "ZEUS_COMMAND_NAME";
  private static final String COMMAND_ARGS = "ZEUS_COMMAND_ARGS";


  private ZeusRunConfigurationExternalizer() {
  }

  public void writeExternal(ZeusRunConfiguration configuration, Element element) {
    writeOption(COMMAND_NAME, configuration.getCommandName(), element);
    writeOption(COMMAND_ARGS, configuration.getArguments(), element);
  }

  /**
   * The holder class is first loaded when getInstance runs, and class initialization guarantees
   * that exactly one instance is built.
   */
  private static class SingletonHolder {
    public final static ZeusRunConfigurationExternalizer myInstance = new ZeusRunConfigurationExternalizer();
  }


  public static ZeusRunConfigurationExternalizer getInstance() {
    return SingletonHolder.myInstance;
  }

  @NotNull
  @Override
  public String getID() {
    return ID;
  }

  public void readExternal(ZeusRunConfiguration configuration, Element element) {
    Map<String, String> optionsByName = buildOptionsByElement(element);
    // When an option is absent from the element, Map.get yields null, and null is passed to the
    // setter.
    configuration.setCommandName(optionsByName.get(COMMAND_NAME));
    configuration.setArguments(optionsByName.get(COMMAND_ARGS));
  }


}
