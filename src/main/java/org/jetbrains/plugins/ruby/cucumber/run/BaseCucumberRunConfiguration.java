package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.util.PathMappingSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationWithTestPath;
import org.jetbrains.plugins.ruby.testing.PreloadedTestRunConfiguration;

public interface BaseCucumberRunConfiguration extends
        CucumberRunConfigurationParams ,AbstractRubyRunConfigurationParams, RubyRunConfigurationWithTestPath,
        PreloadedTestRunConfiguration, RunConfiguration {
  /**
   * How the run's local paths are seen by the interpreter (a remote or container SDK).
   */
  @NotNull
  PathMappingSettings getMappingSettings();

  /**
   * Accepts null, while the getter is non-null.
   */
  void setMappingSettings(@Nullable PathMappingSettings mappingSettings);
}
