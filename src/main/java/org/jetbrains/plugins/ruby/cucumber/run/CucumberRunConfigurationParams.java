/*
 * Declares the Cucumber-specific run settings: tag and name filters, runner options, backtrace and
 * verbose flags, an optional custom runner and a preload server. These are added on top of the
 * test-path and gem-runner parameters. CucumberRunConfigurationEditor implements this interface so
 * its form can be copied to and from a configuration through the same accessors.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationWithTestPathParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RGemRunnerBasedParams;

public interface CucumberRunConfigurationParams
       extends AbstractRubyTestsRunConfigurationWithTestPathParams, RGemRunnerBasedParams {

  String getTagsFilters ();
  void setTagsFilter (String tagsFilter);

  String getFeatureElementNameFilter ();
  void setFeatureElementNameFilter (String namePart);

  String getRunnerOptions ();
  void setRunnerOptions (String runnerOptions);  

  boolean isBacktraceEnabled ();
  void setBacktraceEnabled (boolean isEnabled);

  boolean isVerboseEnabled ();
  void setVerboseEnabled (boolean isEnabled);

  boolean shouldUseCustomCucumberRunner ();
  void setShouldUseCustomCucumberRunner (boolean shouldUse);

  /**
   * In the editor an empty string means no custom runner, and a non-empty path is stored with
   * forward slashes.
   */
  String getCustomCucumberRunnerPath ();
  void setCustomCucumberRunnerPath (String path);

  Project getProject ();

  /**
   * Declared non-null; the editor selects from a model that holds only PreLoadServer constants.
   */
  @NotNull
  PreLoadUtil.PreLoadServer getPreloadServer();
  void setPreloadServer(@NotNull PreLoadUtil.PreLoadServer server);
}
