/*
 * Holds the Test::Unit and minitest run settings on top of the shared test-path configuration: a
 * test method filter, runner options and a preload server choice. validateConfiguration checks the
 * SDK and working directory, createConfigurationEditor supplies the settings form, and
 * createCommandLineState supplies the state that runs the tests. readExternal and writeExternal
 * store the three extra settings as named options next to what the base class saves. copyParams
 * moves all settings between any two parameter holders.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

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
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractTestRunConfigurationWithTestPath;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.PreloadedTestRunConfiguration;

/**
 * Test::Unit / minitest run configuration: a test script, the tests of a folder matching a mask,
 * or one test method, run with the runner options and, optionally, through a preload server.
 */
public class RTestUnitRunConfiguration extends AbstractTestRunConfigurationWithTestPath<RTestUnitRunConfiguration>
  implements RTestUnitRunConfigurationParams, PreloadedTestRunConfiguration {
  /**
   * Glob for test files in any subfolder whose names end in _test.rb or start with test_, so both
   * models/user_test.rb and test_helper.rb match.
   */
  @NonNls public static final String DEFAULT_TESTS_SEARCH_MASK = "**/{*_test,test_*}.rb";

  /**
   * Keys of the three extra stored options; writeExternal and readExternal must use the same keys
   * for values to be read back.
   */
  @NonNls private static final String TEST_METHOD = "TEST_METHOD";
  @NonNls private static final String RUNNER_OPTIONS = "RUNNER_OPTIONS";
  @NonNls private static final String PRELOAD_SERVER = "PRELOAD_SERVER";

  /**
   * These default to empty text and no preload server. The setters turn null into empty text, so
   * the getters return empty text rather than null after a set.
   */
  private String myTestMethodFilter = "";
  private String myRunnerOptions = "";
  @NotNull private PreLoadUtil.PreLoadServer myPreloadServer = PreLoadUtil.PreLoadServer.None;

  public RTestUnitRunConfiguration(@NotNull final Project project, @NotNull final ConfigurationFactory factory) {
    super(project, factory);
  }

  /** Copies the test-unit settings; the editor and the configuration copy each other both ways. */
  public static void copyParams(@NotNull final RTestUnitRunConfigurationParams from, @NotNull final RTestUnitRunConfigurationParams to) {
    // Each value goes through the target's setter, so the target's own null handling applies, for
    // example a null filter becomes empty text in a configuration.
    to.setTestType(from.getTestType());
    to.setTestsFolderPath(from.getTestsFolderPath());
    to.setTestScriptPath(from.getTestScriptPath());
    to.setTestFileMask(from.getTestFileMask());
    to.setTestMethodFilter(from.getTestMethodFilter());
    to.setRunnerOptions(from.getRunnerOptions());
    to.setPreloadServer(from.getPreloadServer());
  }

  @Override
  protected String getSerializationId() {
    return "TESTUNIT_RUN_CONFIG_SETTINGS_ID";
  }

  @Override
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    RunConfigurationUtil.inspectSDK(this, isExecution);
    RunConfigurationUtil.inspectWorkingDirectory(false, this, isExecution);
  }

  @Override
  @NotNull
  protected SettingsEditor<RTestUnitRunConfiguration> createConfigurationEditor() {
    return new RTestUnitRunConfigurationEditor(getProject(), this);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment environment) throws ExecutionException {
    return new RTestUnitRunCommandLineState(this, environment);
  }

  @Override
  public String getTestMethodFilter() {
    return myTestMethodFilter;
  }

  @Override
  public void setTestMethodFilter(@Nullable final String filter) {
    myTestMethodFilter = StringUtil.notNullize(filter);
  }

  @Override
  public String getRunnerOptions() {
    return myRunnerOptions;
  }

  @Override
  public void setRunnerOptions(final String options) {
    myRunnerOptions = StringUtil.notNullize(options);
  }

  @Override
  @NotNull
  public PreLoadUtil.PreLoadServer getPreloadServer() {
    return myPreloadServer;
  }

  @Override
  public void setPreloadServer(@NotNull final PreLoadUtil.PreLoadServer value) {
    myPreloadServer = value;
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    myTestMethodFilter = readOption(element, TEST_METHOD, "");
    myRunnerOptions = readOption(element, RUNNER_OPTIONS, "");
    // valueOf throws IllegalArgumentException for a name that is not a constant, such as a
    // misspelled value. That case falls back to None instead of failing the whole read.
    try {
      myPreloadServer = PreLoadUtil.PreLoadServer.valueOf(readOption(element, PRELOAD_SERVER, PreLoadUtil.PreLoadServer.None.name()));
    }
    catch (IllegalArgumentException e) {
      myPreloadServer = PreLoadUtil.PreLoadServer.None;
    }
  }

  @Override
  public void writeExternal(@NotNull final Element element) {
    super.writeExternal(element);
    writeOption(element, TEST_METHOD, myTestMethodFilter);
    writeOption(element, RUNNER_OPTIONS, myRunnerOptions);
    // The enum is stored by its name, the form that valueOf expects in readExternal.
    writeOption(element, PRELOAD_SERVER, myPreloadServer.name());
  }
}
