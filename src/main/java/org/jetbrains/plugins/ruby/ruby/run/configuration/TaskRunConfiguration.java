package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.RunConfiguration;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * A run configuration of a task (such as a Rake task) with its arguments, environment and the test
 * frameworks whose results it reports.
 */
public interface TaskRunConfiguration extends RunConfiguration {
  void setTaskName(@Nullable String name);

  void setTaskArgs(@Nullable String args);

  /**
   * Never null; empty when no variables are set.
   */
  @NotNull
  Map<String, String> getEnvs();

  void setEnvs(@NotNull Map<String, String> envs);

  /**
   * Names the test frameworks whose output this task's run reports as test results.
   */
  void setAttachedTestFrameworks(@NotNull List<SupportedTestFramework> frameworks);
}
