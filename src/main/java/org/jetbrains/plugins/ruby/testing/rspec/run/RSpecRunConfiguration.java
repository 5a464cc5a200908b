/*
 * Holds the settings of an RSpec run besides the inherited test path ones: extra runner options,
 * an example name filter, a custom runner script path and whether to use it, full backtraces, and
 * a preload server. The setters turn null strings into empty ones. readExternal and writeExternal
 * store each setting as a named option next to the inherited ones. Running creates an
 * RSpecRunCommandLineState from this object, and validation checks the SDK and the working
 * directory.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.text.StringUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractTestRunConfigurationWithTestPath;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.PreloadedTestRunConfiguration;
import org.jetbrains.plugins.ruby.testing.rspec.runConfigurations.RSpecRunConfigurationParams;

/**
 * RSpec run configuration: a spec file, the specs of a folder matching a mask, or the examples
 * whose names match a filter, run by rspec or by a custom runner script.
 */
public class RSpecRunConfiguration extends AbstractTestRunConfigurationWithTestPath<RSpecRunConfiguration>
  implements RSpecRunConfigurationParams, PreloadedTestRunConfiguration {
  /**
   * Default glob for the spec files of a folder: files ending in _spec.rb in any of its
   * subfolders.
   */
  @NonNls public static final String DEFAULT_TESTS_SEARCH_MASK = "**/*_spec.rb";

  /**
   * Option keys under which each setting is stored in the configuration's XML; renaming one leaves
   * values saved under the old key unread.
   */
  @NonNls private static final String RUNNER_OPTIONS = "SPEC_ARGS";
  @NonNls private static final String EXAMPLE_NAMES = "EXAMPLE_NAME";
  @NonNls private static final String CUSTOM_RUNNER_PATH = "SPEC_RUNNER_PATH";
  @NonNls private static final String USE_CUSTOM_RUNNER = "USE_CUSTOM_SPEC_RUNNER";
  @NonNls private static final String BACKTRACE = "FULL_BACKTRACE";
  @NonNls private static final String PRELOAD_SERVER = "PRELOAD_SERVER";

  /**
   * String settings start empty and their setters turn null into an empty string, so callers
   * reading them need no null check.
   */
  private String myRunnerOptions = "";
  private String myExampleNamesFilter = "";
  private String myCustomSpecsRunnerPath = "";
  private boolean myUseCustomSpecRunner;
  private boolean myBacktraceEnabled;
  /**
   * Stays None until it is set or read; readExternal also falls back to None.
   */
  @NotNull private PreLoadUtil.PreLoadServer myPreloadServer = PreLoadUtil.PreLoadServer.None;

  public RSpecRunConfiguration(@NotNull final Project project, @NotNull final ConfigurationFactory factory) {
    super(project, factory);
  }

  @Override
  protected String getSerializationId() {
    return "RSPEC_RUN_CONFIG_SETTINGS_ID";
  }

  @Override
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    RunConfigurationUtil.inspectSDK(this, isExecution);
    RunConfigurationUtil.inspectWorkingDirectory(false, this, isExecution);
  }

  @Override
  @NotNull
  protected SettingsEditor<RSpecRunConfiguration> createConfigurationEditor() {
    return new RSpecRunConfigurationEditor(this);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment environment) throws ExecutionException {
    return new RSpecRunCommandLineState(this, environment);
  }

  @Override
  public String getRunnerOptions() {
    return myRunnerOptions;
  }

  @Override
  public void setRunnerOptions(final String runnerOptions) {
    myRunnerOptions = StringUtil.notNullize(runnerOptions);
  }

  @Override
  public String getExampleNamesFilter() {
    return myExampleNamesFilter;
  }

  @Override
  public void setExampleNamesFilter(final String exampleNamesFilter) {
    myExampleNamesFilter = StringUtil.notNullize(exampleNamesFilter);
  }

  @Override
  public String getCustomSpecsRunnerPath() {
    return myCustomSpecsRunnerPath;
  }

  @Override
  public void setCustomSpecsRunnerPath(final String customSpecsRunnerPath) {
    // Unlike the other string setters, this converts a non-null path with asSysIndependentPath
    // before storing it; readExternal stores the value it reads as is, without that conversion.
    myCustomSpecsRunnerPath = customSpecsRunnerPath == null ? "" : asSysIndependentPath(customSpecsRunnerPath);
  }

  @Override
  public boolean shouldUseCustomSpecRunner() {
    return myUseCustomSpecRunner;
  }

  @Override
  public void setShouldUseCustomSpecRunner(final boolean shouldUseCustomSpecRunner) {
    myUseCustomSpecRunner = shouldUseCustomSpecRunner;
  }

  @Override
  public boolean isBacktraceEnabled() {
    return myBacktraceEnabled;
  }

  @Override
  public void setBacktraceEnabled(final boolean backtraceEnabled) {
    myBacktraceEnabled = backtraceEnabled;
  }

  @Override
  @NotNull
  public PreLoadUtil.PreLoadServer getPreloadServer() {
    return myPreloadServer;
  }

  @Override
  public void setPreloadServer(@NotNull final PreLoadUtil.PreLoadServer preloadServer) {
    myPreloadServer = preloadServer;
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    myRunnerOptions = readOption(element, RUNNER_OPTIONS, "");
    myExampleNamesFilter = readOption(element, EXAMPLE_NAMES, "");
    myCustomSpecsRunnerPath = readOption(element, CUSTOM_RUNNER_PATH, "");
    // Boolean.parseBoolean gives true only for "true", ignoring case, so any other stored text
    // reads as false.
    myUseCustomSpecRunner = Boolean.parseBoolean(readOption(element, USE_CUSTOM_RUNNER, "false"));
    myBacktraceEnabled = Boolean.parseBoolean(readOption(element, BACKTRACE, "false"));
    // valueOf throws IllegalArgumentException for a name that is not a PreLoadServer constant,
    // such as a misspelled one; the catch falls back to None instead of failing the whole read.
    try {
      myPreloadServer = PreLoadUtil.PreLoadServer.valueOf(readOption(element, PRELOAD_SERVER, PreLoadUtil.PreLoadServer.None.name()));
    }
    catch (IllegalArgumentException e) {
      myPreloadServer = PreLoadUtil.PreLoadServer.None;
    }
  }

  @Override
  public void writeExternal(@NotNull final Element element) {
    // Writes the same keys that readExternal reads, booleans as "true" or "false" and the preload
    // server by its enum constant name, so a written element reads back to the same values.
    super.writeExternal(element);
    writeOption(element, RUNNER_OPTIONS, myRunnerOptions);
    writeOption(element, EXAMPLE_NAMES, myExampleNamesFilter);
    writeOption(element, CUSTOM_RUNNER_PATH, myCustomSpecsRunnerPath);
    writeOption(element, USE_CUSTOM_RUNNER, String.valueOf(myUseCustomSpecRunner));
    writeOption(element, BACKTRACE, String.valueOf(myBacktraceEnabled));
    writeOption(element, PRELOAD_SERVER, myPreloadServer.name());
  }
}
