/*
 * Ruby program runner for profiling. It records a profiler usage event and then runs exactly like
 * the ordinary Ruby runner. It accepts only executors registered in the default profiler executor
 * group whose settings hold an rbspy configuration state.
 */
package com.intellij.profiler.ruby;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.profiler.DefaultProfilerExecutorGroup;
import com.intellij.profiler.ruby.configuration.RbSpyProfilerConfigurationState;
import com.intellij.profiler.statistics.ProfilerUsageTriggerCollector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyProgramRunner;

public class RubyProfilerRunner extends RubyProgramRunner {

  public static final @NotNull String RUNNER_ID = "com.intellij.profiler.ruby.RubyProfilerRunner";

  @Override
  protected @Nullable RunContentDescriptor doExecute(@NotNull RunProfileState state, @NotNull ExecutionEnvironment environment)
    throws ExecutionException {
    // The event is recorded before the ordinary run starts, so it is counted even if that run then
    // throws.
    ProfilerUsageTriggerCollector.Companion.trigger();
    return super.doExecute(state, environment);
  }


  @Override
  public @NotNull String getRunnerId() {
    return RUNNER_ID;
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // The result is false when the executor group is unavailable, the executor is not registered,
    // or its state is not rbspy. Only after these checks is the decision passed to the settings'
    // own canRun.
    DefaultProfilerExecutorGroup instance = DefaultProfilerExecutorGroup.Companion.getInstance();
    if (instance == null) {
      return false;
    }
    DefaultProfilerExecutorGroup.ProfilerExecutorSettings settings = instance.getRegisteredSettings(executorId);
    if (settings == null) {
      return false;
    }
    if (!(settings.getState() instanceof RbSpyProfilerConfigurationState)) {
      return false;
    }
    return settings.canRun(profile);
  }

  @Override
  public @Nullable RunnerSettings createConfigurationData(ConfigurationInfoProvider settingsProvider) {
    // Each call returns a new settings object, which carries no data.
    return new RubyProfilerRunnerSettings();
  }

}
