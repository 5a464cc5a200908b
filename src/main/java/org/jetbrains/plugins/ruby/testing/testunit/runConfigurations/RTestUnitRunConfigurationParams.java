/*
 * Declares the settings a Test::Unit run configuration exposes on top of the shared test-path
 * parameters: a test method filter, runner options and a preload server, each with a getter and
 * setter.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationWithTestPathParams;

public interface RTestUnitRunConfigurationParams extends AbstractRubyTestsRunConfigurationWithTestPathParams {

  String getTestMethodFilter();

  String getRunnerOptions();


  void setTestMethodFilter(@Nullable final String filter);

  void setRunnerOptions(final String options);

  @NotNull
  PreLoadUtil.PreLoadServer getPreloadServer();

  /**
   * The preload server must not be null, matching the not-null getter.
   */
  void setPreloadServer(@NotNull final PreLoadUtil.PreLoadServer value);

}
