package org.jetbrains.plugins.ruby.console.config;

import org.jetbrains.plugins.ruby.ruby.run.configuration.CommonRubyRunConfigurationParams;

/**
 * The IRB console configuration's settings, shared by the configuration and its editor: the
 * console script with its arguments, and whether it is the Rails console.
 */
public interface IrbRunConfigurationParams extends CommonRubyRunConfigurationParams {
  /**
   * True when this configuration starts the Rails console rather than plain IRB.
   */
  boolean isRailsConsole();

  void setRailsConsole(boolean isRailsConsole);
}
