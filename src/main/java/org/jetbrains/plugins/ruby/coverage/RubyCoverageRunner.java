/*
 * Registers a program runner that accepts only the "Coverage" executor, and only for Ruby run
 * configurations that are not scratch ones. Each such configuration gets CoverageRunnerData as its
 * runner settings, and the preloader is turned off for these runs.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyProgramRunner;

public class RubyCoverageRunner extends RubyProgramRunner {

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // All three checks must pass; the cast is done only after the instanceof check has succeeded.
    return executorId.equals("Coverage") &&
           profile instanceof AbstractRubyRunConfiguration &&
           !AbstractRubyRunConfiguration.isScratchRunConfiguration((AbstractRubyRunConfiguration)profile);
  }

  public RunnerSettings createConfigurationData(ConfigurationInfoProvider settingsProvider) {
    return new CoverageRunnerData();
  }

  @Override
  public boolean preloaderAllowed() {
    return false;
  }

  @Override
  @NotNull
  public String getRunnerId() {
    return "RubyCover";
  }

}
