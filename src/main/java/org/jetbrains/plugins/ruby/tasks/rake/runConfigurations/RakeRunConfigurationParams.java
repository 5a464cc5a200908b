/*
 * Declares the Rake-specific settings a run configuration exposes beyond the shared task and trace
 * parameters: attached test frameworks, dry-run and prerequisites flags, and test options. The
 * getters for frameworks and test options are marked as never returning null.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.tasks.OptionTraceConfigurationParams;
import org.jetbrains.plugins.ruby.tasks.TaskRunConfigurationParams;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public interface RakeRunConfigurationParams extends TaskRunConfigurationParams, OptionTraceConfigurationParams {

  @NotNull
  List<SupportedTestFramework> getAttachedTestFrameworks();

  void setAttachedTestFrameworks(List<SupportedTestFramework> testFrameworks);

  boolean isOptionDryrunEnabled();

  boolean isOptionPrereqsEnabled();

  @NotNull
  String getTestopts();

  void setOptionDryrun(boolean value);

  void setOptionPrereqs(boolean value);

  void setTestopts(@NotNull String value);
}
