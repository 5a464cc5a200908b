/*
 * A program runner for Ruby run configurations. It claims a profile only for the plain Run
 * executor and only when the profile is an AbstractRubyRunConfiguration; debug and other executors
 * are left to other runners. The runner also reports that a preloader is allowed.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class RubyProgramRunner extends DefaultProgramRunner {
  @NonNls public static final String RUBY_RUNNER_ID = "RubyProgramRunner";

  @NonNls protected static final String RUBY_COVERAGE_RUNNER_ID = "RubyCover";

  @NotNull
  public String getRunnerId() {
    return RUBY_RUNNER_ID;
  }

  public boolean preloaderAllowed() {
    return true;
  }

  public boolean canRun(@NotNull final String executorId, @NotNull final RunProfile profile) {
    // Both conditions must hold: for example, a Ruby configuration started with a different
    // executor id is rejected.
    return executorId.equals(DefaultRunExecutor.EXECUTOR_ID) && profile instanceof AbstractRubyRunConfiguration;
  }
}
