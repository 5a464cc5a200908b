package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ParamsGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

/**
 * Builds the server-specific part of a Rails server command line: the script to run, the server
 * name, the bind address and port, the Rails environment and the process environment.
 */
public interface RailsServerRunCommandLineGenerator {
  /**
   * The port arrives as a number; the configuration's validation has already kept it within
   * 0..65535.
   */
  void addIpAddressAndPortParameters(@NotNull String ipAddress, int port, @NotNull ParamsGroup params);

  void addEnvironmentParameter(@NotNull String railsEnvironment, @NotNull ParamsGroup params);

  void addServerParameter(@NotNull String server, @NotNull ParamsGroup params, boolean isInDebugMode);

  /**
   * Null when no script is found, which validation reports as Rails not being found.
   */
  @Nullable
  String getServerScript(boolean isInDebugMode);

  void addEnvironmentVariables(RailsServerRunConfiguration config, RubyCommandLineData data, String runnerId)
    throws ExecutionException;
}
