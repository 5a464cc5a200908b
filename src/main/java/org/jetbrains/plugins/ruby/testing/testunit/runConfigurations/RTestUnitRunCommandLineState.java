/*
 * Builds the process command line and environment for running Test::Unit-style tests, with Shoulda
 * support also attached, from a Ruby run configuration. createRunCommandLine starts from the
 * default command line and, when the test console is used, sets up the reporter through
 * environment variables. It then lets the chosen preload server (Spring, Zeus or DRb) open a
 * runner parameter group, and fills that group by test type: a folder runner script, one test
 * script, or a script plus a method filter. The configured runner options are appended last.
 * Whether the test console is attached depends on the runner options naming none of the custom
 * runner keys.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathMappingSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.rails.preload.zeus.ZeusUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * Command-line state for Test::Unit run configurations; it narrows getConfig to
 * RTestUnitRunConfiguration and reports TEST_UNIT as its framework.
 */
public class RTestUnitRunCommandLineState extends RAbstractTestsCommandLineState {

  @NonNls
  public static final String ENV_KEY_TESTUNIT_LOADPATH_PATCH = "RUBYMINE_TESTUNIT_REPORTER";
  /**
   * Environment key that tells the folder runner script where the preloader executable lives, as a
   * remote path; it is set only in ALL_IN_FOLDER mode.
   */
  @NonNls
  public static final String ENV_KEY_IDEA_TUNIT_DRB_RUNNER_PATH = "INTELLIJ_IDEA_TUNIT_DRB_RUNNER_PATH";
  @NonNls
  public static final String TESTS_CHOOSE_METHOD_PARAMETER = "--name";
  /**
   * Method filter used in rake mode, e.g. a regex of /test_foo/ gives
   * TESTOPTS="--name=/test_foo/".
   */
  @NonNls
  private static final String TESTOPTS_METHOD_FILTER = "TESTOPTS=\"--name=%s\"";
  @NonNls
  private static final String TUNIT_IN_FOLDER_RUNNER_SCRIPT = "rb/testing/runner/tunit_or_minitest_in_folder_runner.rb";
  private static final List<SupportedTestFramework> ATTACHED_FRAMEWORKS = Arrays.asList(SupportedTestFramework.TEST_UNIT, SupportedTestFramework.SHOULDA);

  @NonNls
  private static final String TEST_UNIT_RUNNER_PARAMS_GROUP_ID = "ruby.tests.testunit.runner";

  /**
   * Runner option keys that select a non-console runner; if the runner options contain any of
   * them, the test console is not used.
   */
  @NonNls
  private static final String[] CUSTOM_RUNNER_OPTIONS = {"-r", "--runner", "--console", "--fox", "--gtk"};

  @NonNls
  private static final String RAILS_BIN_STUB = "rails";

  /**
   * Fallback Rails stub path, used when the configuration has no module and its script path cannot
   * be resolved.
   */
  @NonNls
  private static final String BIN_RAILS_BIN_STUB = "bin/rails";

  @NonNls
  private static final String TEST_COMMAND = "test";

  public RTestUnitRunCommandLineState(RTestUnitRunConfiguration config, ExecutionEnvironment environment) {
    super(config, environment);
  }

  @Override
  public RTestUnitRunConfiguration getConfig() {
    return (RTestUnitRunConfiguration)super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final RTestUnitRunConfiguration config = getConfig();
    final String runnerId = getRunnerId();
    // The default command line carries the RubyRunner as user data, which is read next and must be
    // present.
    final RubyCommandLineData forExecutionData = createDefaultCommandLine(config, runnerId);
    final GeneralCommandLine commandLine = forExecutionData.getCommandLine();
    final RubyRunner runner = forExecutionData.getUserData(RubyCommandLineData.RUNNER_KEY);
    LOG.assertTrue(runner != null);
    final Map<String, String> envMap = commandLine.getEnvironment();

    final Sdk sdk = config.getSdk();
    assert sdk != null;

    final AbstractRubyTestsRunConfigurationParams.TestType testType = config.getTestType();

    RubySdkAdditionalData additionalData = RubySdkUtil.getRubySdkAdditionalData(sdk);

    // Mappings convert local paths to the paths the runner sees, so every path put into the
    // environment or the parameters passes through convertToRemote.
    PathMappingSettings mappingSettings = runner.addDefaultMappings(config.getMappingSettings());
    // As for RSpec: the reporter of the test console is set up while the console is used.
    if (isGUIRunnerEnabled()) {
      configureTestFrameworkSupport(envMap, sdk, config.getModule(), mappingSettings);
    }

    String testScriptPath = config.getTestScriptPath();

    ParamsGroup runnerGroup = null;
    String preLoaderExecutablePath = null;
    boolean isRakeTestTask = false;
    // Each preloader branch opens the runner group only for single-script or single-method runs;
    // in ALL_IN_FOLDER mode it only records the executable path for the folder runner script.
    if (preLoaderAllowed()) {
      switch (config.getPreloadServer()) {
        case Spring:
          preLoaderExecutablePath = SpringUtil.getSpringExecutable(config.getModule(), sdk);
          if (preLoaderExecutablePath != null && testType != AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER) {
            boolean shouldUseRailsExecutable = RailsUtil.isRails5OrHigher(config.getModule());

            if (shouldUseRailsExecutable) {
              runnerGroup = commandLine.getParametersList().addParamsGroup(new ParamsGroup(TEST_UNIT_RUNNER_PARAMS_GROUP_ID));
              // With a module the stub path comes from RailsUtil, otherwise the relative bin/rails
              // is used; either way " test" is appended, giving a command such as bin/rails test.
              final String railsExecPath = (config.getModule() != null ? RailsUtil.getRailsScriptExecutablePath(config.getModule(), RAILS_BIN_STUB) : BIN_RAILS_BIN_STUB) + " " + TEST_COMMAND;
              addParams(runnerGroup, railsExecPath);
            }
            else {
              // Rails 4.0 or later switches to rake test, which changes how the script path
              // (TEST=...) and method filter (TESTOPTS=...) are passed below.
              isRakeTestTask = canUseRakeTest(config);
              runnerGroup = addExecutionScriptGroup(TEST_UNIT_RUNNER_PARAMS_GROUP_ID, forExecutionData, commandLine, preLoaderExecutablePath);
              addParams(runnerGroup, isRakeTestTask ? "rake test" : "testunit");
            }
          }
          break;
        case Zeus:
          preLoaderExecutablePath = ZeusUtil.getZeusExecutable(config.getModule(), sdk);
          if (preLoaderExecutablePath != null) {
            if (testType != AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER) {
              runnerGroup = addExecutionScriptGroup(TEST_UNIT_RUNNER_PARAMS_GROUP_ID, forExecutionData, commandLine, preLoaderExecutablePath);
              addParams(runnerGroup, "test");
            }
            // Zeus runs drop RAILS_ENV from the process environment whenever the Zeus executable
            // is found, whatever the test type.
            envMap.remove("RAILS_ENV");
          }
          break;
        case DRb:
          preLoaderExecutablePath = determineTUnitSporkDrbRunnerScriptPath();
          // Unlike Spring and Zeus, which fall back to a plain run when no executable is found, a
          // missing DRb runner script stops execution with an error.
          if (preLoaderExecutablePath == null) {
            throw new ExecutionException(RBundle.message("execution.error.testunit.spork.script.not.found"));
          }
          if (testType != AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER) {
            runnerGroup = addExecutionScriptGroup(TEST_UNIT_RUNNER_PARAMS_GROUP_ID, forExecutionData, commandLine, preLoaderExecutablePath);
          }
          break;
      }
    }
    else {
      PreLoadUtil.showDebuggingInfo(config.getProject(), config.getPreloadServer());
    }

    switch (testType) {
      case ALL_IN_FOLDER:

        // The folder runner script takes its folder, file mask, Rails version and working
        // directory from these environment variables, not from arguments.
        envMap.put("INTELLIJ_IDEA_RUN_CONF_FOLDER_PATH", mappingSettings.convertToRemote(config.getTestsFolderPath()));
        envMap.put("INTELLIJ_IDEA_RUN_CONF_SEARCH_MASK", config.getTestFileMask());
        final Module module = config.getModule();
        if (module != null) {
          final String railsVersion = RailsUtil.getRailsVersion(module);
          if (railsVersion != null) {
            envMap.put("INTELLIJ_IDEA_RUN_CONF_RAILS_VERSION", railsVersion);
          }
        }
        addWorkDirParameter(envMap, mappingSettings.convertToRemote(config.getWorkingDirectory()));

        // Here the path can come from any of the three preloaders, because none of them opened a
        // runner group in this mode.
        if (preLoaderExecutablePath != null) {
          envMap.put(ENV_KEY_IDEA_TUNIT_DRB_RUNNER_PATH, mappingSettings.convertToRemote(preLoaderExecutablePath));
          // A separate default run command line is built only so its launcher arguments can be
          // written into the environment for the folder runner script.
          final RubyCommandLineData runCmdLineData =
            createDefaultRunCommandLine(config, commandLine.getEnvironment(), runner, sdk);
          final GeneralCommandLine runCmdLine = runCmdLineData.getCommandLine();
          RunConfigurationUtil.writeLauncherArgsToEnv(additionalData.getSdkSystemAccessor(), envMap, runCmdLine);
        }

        final String allInFolderScriptPath = RubyUtil.getScriptFullPath(TUNIT_IN_FOLDER_RUNNER_SCRIPT);
        assert allInFolderScriptPath != null;
        // The folder runner script always becomes the runner group in this mode.
        runnerGroup = addExecutionScriptGroup(TEST_UNIT_RUNNER_PARAMS_GROUP_ID, forExecutionData, commandLine, allInFolderScriptPath);
        break;
      case TEST_METHOD:
        // With a preloader group the converted script path is appended as an argument; without one
        // the script itself becomes the executed script.
        if (runnerGroup != null) {
          addParams(runnerGroup, getTestScriptPathParameter(isRakeTestTask, mappingSettings.convertToRemote(testScriptPath)));
        }
        else {
          runnerGroup = addExecutionScriptGroup(TEST_UNIT_RUNNER_PARAMS_GROUP_ID, forExecutionData, commandLine, testScriptPath);
        }
        envMap.put("INTELLIJ_IDEA_RUN_CONF_SEARCH_MASK", config.getTestFileMask());

        final String methodName = config.getTestMethodFilter();
        // The filter is wrapped in slashes, e.g. test_login becomes /test_login/, so it is passed
        // as a regex.
        final String methodRegex = "/" + methodName + "/";

        if (isRakeTestTask) {
          // For rake test the filter must go through TESTOPTS instead of a separate --name
          // argument.
          runnerGroup.addParameter(String.format(TESTOPTS_METHOD_FILTER, methodRegex));
        }
        else {
          addParams(runnerGroup, TESTS_CHOOSE_METHOD_PARAMETER);
          runnerGroup.addParameter(methodRegex);
        }
        break;
      case TEST_SCRIPT:
        if (runnerGroup != null) {
          addParams(runnerGroup, getTestScriptPathParameter(isRakeTestTask, mappingSettings.convertToRemote(testScriptPath)));
        }
        else {
          runnerGroup = addExecutionScriptGroup(TEST_UNIT_RUNNER_PARAMS_GROUP_ID, forExecutionData, commandLine, testScriptPath);
        }
        break;
    }

    // Runner options are added after the script and filter, so the runner receives them last.
    addParams(runnerGroup, config.getRunnerOptions());

    return forExecutionData;
  }

  private static boolean canUseRakeTest(@NotNull RTestUnitRunConfiguration config) {
    // Rake test mode is chosen for Rails 4.0 or later, as judged from the module.
    return RailsUtil.isRails40OrHigher(config.getModule());
  }

  @NotNull
  private static String getTestScriptPathParameter(boolean isRakeTestTask, @NotNull String convertedPath) {
    // E.g. a converted path of test/foo_test.rb becomes TEST=test/foo_test.rb for rake and stays
    // as it is otherwise.
    return isRakeTestTask ? "TEST=" + convertedPath : convertedPath;
  }

  @NotNull
  private static String getTestNamesParameter(boolean isRakeTestTask, @NotNull String testNames) {
    return isRakeTestTask ? "TESTOPTS=" + testNames : testNames;
  }

  private boolean isGUIRunnerEnabled() {
    final RTestUnitRunConfiguration config = getConfig();
    return isGUIRunnerEnabled(config);
  }

  @Override
  protected boolean shouldAttachTestRunnerConsole() {
    // The test console is attached under the same rule that sets up the reporter environment: no
    // custom runner key in the runner options.
    return isGUIRunnerEnabled();
  }

  @Override
  @NotNull
  protected SupportedTestFramework getTestFramework() {
    return SupportedTestFramework.TEST_UNIT;
  }

  @Nullable
  private String determineTUnitSporkDrbRunnerScriptPath() {
    final RTestUnitRunConfiguration config = getConfig();
    final Sdk alternativeSdk = config.getAlternativeSdk();
    // The alternative SDK is passed only when the configuration is set to use it; otherwise null
    // is passed.
    return PreLoadUtil.determinePreferredTUnitSporkDrbRunnerExecutablePath(config.getModule(),
                                                                           config.shouldUseAlternativeSdk() ? alternativeSdk : null);
  }

  public static boolean isGUIRunnerEnabled(final RTestUnitRunConfiguration config) {
    final String options = config.getRunnerOptions();
    // Each key is checked with containsOptionKey; the first match disables the console runner, and
    // empty or unmatched options keep it enabled.
    for (String option : CUSTOM_RUNNER_OPTIONS) {
      if (containsOptionKey(options, option)) return false;
    }
    return true;
  }

  public static void configureTestFrameworkSupport(@NotNull Map<String, String> envMap,
                                                   @NotNull Sdk sdk,
                                                   @Nullable Module module,
                                                   @NotNull PathMappingSettings mappingSettings) throws ExecutionException {
    // Passes both attached frameworks, Test::Unit and Shoulda, so the environment is prepared for
    // each of them.
    RakeRunConfigurationUtil.configureTestFrameworksSupport(envMap, sdk, module, ATTACHED_FRAMEWORKS, mappingSettings);
  }

}
