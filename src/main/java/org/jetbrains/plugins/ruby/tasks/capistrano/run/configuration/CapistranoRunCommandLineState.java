/*
 * Builds the process command line for a Capistrano run configuration. createRunCommandLine starts
 * from the default Ruby command line and finds the cap executable for the configuration's SDK and
 * module. It then fills a parameter group in this order: stage, task name, task arguments and
 * --trace. A missing executable stops the run with an ExecutionException before any parameter is
 * added.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.tasks.capistrano.CapistranoUtil;

/**
 * Command line of a Capistrano run: cap, then the stage if one is chosen, the task, its arguments
 * and --trace when enabled.
 */
public class CapistranoRunCommandLineState extends RubyAbstractCommandLineState {
  /**
   * Id of the parameter group that holds the cap script and its arguments.
   */
  @NonNls private static final String CAPISTRANO_PARAMS_GROUP_ID = "capistrano.run.script";

  public CapistranoRunCommandLineState(@NotNull final CapistranoRunConfiguration config, @NotNull final ExecutionEnvironment environment) {
    super(config, environment, false);
  }

  @Override
  public CapistranoRunConfiguration getConfig() {
    // The cast holds because the constructor accepts only a CapistranoRunConfiguration.
    return (CapistranoRunConfiguration)super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final CapistranoRunConfiguration config = getConfig();
    final RubyCommandLineData data = createDefaultCommandLine(config, getRunnerId());
    final GeneralCommandLine commandLine = data.getCommandLine();
    final String capExecutable = CapistranoUtil.getCapistranoExecutable(config.getSdk(), config.getModule());
    // The same lookup runs during validation, and this check covers a launch that reaches this
    // point without it.
    if (capExecutable == null) {
      throw new ExecutionException(RBundle.message("capistrano.run.configuration.executable.not.found"));
    }
    final ParamsGroup group = addExecutionScriptGroup(CAPISTRANO_PARAMS_GROUP_ID, data, commandLine, capExecutable);
    final String stage = config.getStage();
    // The stage goes before the task, as in "cap production deploy". A null stage, which is how
    // the configuration stores an empty one, is left out, giving "cap deploy".
    if (stage != null) {
      group.addParameter(stage);
    }
    group.addParameter(config.getTaskName());
    // The argument string is added through the shared helper after the task name and before
    // --trace.
    addParams(group, config.getTaskArgs());
    if (config.isOptionTraceEnabled()) {
      group.addParameter("--trace");
    }
    return data;
  }
}
