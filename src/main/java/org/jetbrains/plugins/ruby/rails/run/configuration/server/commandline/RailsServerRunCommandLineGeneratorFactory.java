/*
 * Chooses a command line generator from the configuration's server type; it keeps no state, and
 * its private constructor prevents instances.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;

/**
 * Picks the command line generator for the server that a configuration runs.
 */
public final class RailsServerRunCommandLineGeneratorFactory {
  private RailsServerRunCommandLineGeneratorFactory() {
  }

  @NotNull
  public static RailsServerRunCommandLineGenerator create(@NotNull final RailsServerRunConfiguration config) {
    // The checks run in this order and the first match wins; a type matching none of them gets the
    // base generator.
    if (config.isPassenger()) {
      return new PassengerServerRunCommandLineGenerator(config);
    }
    if (config.isTorqueBox()) {
      return new TorqueBoxServerRunCommandLineGenerator(config);
    }
    if (config.isJrubyServer()) {
      return new JRubyServerRunCommandLineGenerator(config);
    }
    if (config.isThin()) {
      return new ThinServerRunCommandLineGenerator(config);
    }
    return new BaseRailsServerRunCommandLineGenerator(config);
  }
}
