/*
 * Builds the command line that runs RSpec tests for a run configuration. createRunCommandLine
 * starts from the default Ruby command line, adds test-runner environment settings when the user
 * gave no formatter option, and picks the runner script: a custom path, the preferred spec
 * executable, or plain "rspec" behind a Zeus or Spring executable. It then adds one params group
 * whose arguments depend on whether a folder or a single script is run. The formatter, file
 * pattern, example filters, DRb, backtrace and user options all go into that group, in that order.
 * Whether the GUI runner is on is worked out from the runner options each time it is asked, and it
 * controls both the formatter arguments and whether the test console is attached.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.rails.preload.zeus.ZeusUtil;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RAbstractTestsCommandLineState;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TC_RubySdkUtil;

public class RSpecRunCommandLineState extends RAbstractTestsCommandLineState {
  @NonNls
  public static final String RSPEC_RUNNER_OPTIONS_FORMATTER_SHORT_KEY = "-f";

  @NonNls
  public static final String RSPEC_RUNNER_OPTIONS_REQUIRE_KEY = "--require";
  @NonNls
  public static final String RSPEC_RUNNER_OPTIONS_FORMATTER_PATH = "teamcity/spec/runner/formatter/teamcity/formatter";

  @NonNls
  public static final String RSPEC_RUNNER_OPTIONS_FORMATTER_KEY = "--format";
  @NonNls
  public static final String RSPEC_RUNNER_OPTIONS_FORMATTER_CLASS = "Spec::Runner::Formatter::TeamcityFormatter";

  @NonNls
  public static final String RSPEC_EXAMPLE_NAME_KEY = "--example";
  
  @NonNls 
  public static final String RSPEC_DRB_KEY = "--drb";
  
  @NonNls 
  public static final String RSPEC_FULL_BACKTRACE_KEY = "--backtrace";
  
  @NonNls
  private static final String RSPEC_FILE_PATTERN_KEY = "--pattern";

  @NonNls
  private static final String RSPEC_RUNNER_PARAMS_GROUP_ID = "ruby.tests.rspec.runner";
  
  @NonNls
  private static final String RSPEC2_EXAMPLE_FILTER_REGEXP_ESCAPING_VERSION = "2.6";

  public RSpecRunCommandLineState(final RSpecRunConfiguration runConfiguration, ExecutionEnvironment env) {
    super(runConfiguration, env);
  }

  @Override
  public RSpecRunConfiguration getConfig() {
    // The constructor takes an RSpecRunConfiguration and hands it to the base class, which is what
    // this cast relies on.
    return (RSpecRunConfiguration) super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final RSpecRunConfiguration config = getConfig();
    final AbstractRubyTestsRunConfigurationParams.TestType runConfTyp = config.getTestType();

    final String runnerId = getRunnerId();
    final RubyCommandLineData dataHolder = createDefaultCommandLine(config, runnerId);

    final GeneralCommandLine commandLine = dataHolder.getCommandLine();

    //Configure RSpec tests support, like teamcity formatter
    final Sdk sdk = config.getSdk();
    // The SDK is needed below for path mappings, environment setup, the autorunner lookup,
    // preloader executables and the remote check.
    LOG.assertTrue(sdk != null);

    final RubySdkAdditionalData additionalData = RubySdkUtil.getRubySdkAdditionalData(sdk);
    // Every local path placed on the command line goes through these mappings, so a remote
    // interpreter receives paths it can resolve.
    final PathMappingSettings mappingSettings = additionalData.getRunnerMappings(config);
    // The framework environment is only needed when the test console reads the TeamCity formatter
    // output. A user -f or --format option turns this off.
    if (isGUIRunnerEnabled()) {
      configureTestFrameworkSupport(commandLine.getEnvironment(), sdk, config.getModule(), mappingSettings);
    }

    final Module module = config.getModule();
    // This may be replaced by "rspec" below when a Zeus or Spring executable is found. It also
    // decides the RSpec 1 checks used for masks and example filters.
    String rspecRunnerScriptPath = determineRSpecRunnerScriptPath(module);
    LOG.assertTrue(rspecRunnerScriptPath != null);
    final String runnerVersion = config.getRunnerGemVersion();

    //configuring autorunner
    final String autoRunnerPath = TC_RubySdkUtil.getSDKTestUnitAutoRunnerScriptPath(sdk, module);
    if (autoRunnerPath != null) {
      commandLine.getEnvironment().put("TEAMCIY_RAKE_TU_AUTORUNNER_PATH",
                                       mappingSettings.convertToRemote(autoRunnerPath));
    }
    
    // The preloader executable is added as a plain parameter before the runner group is created,
    // so it comes ahead of the runner script on the command line. If the executable is not found,
    // the normal runner script path is kept. Only the Zeus branch removes RAILS_ENV.
    if ((config.getPreloadServer() == PreLoadUtil.PreLoadServer.Zeus) && (preLoaderAllowed())) {
      final String zeusExecutable = ZeusUtil.getZeusExecutable(module, sdk);
      if (zeusExecutable != null) {
        commandLine.addParameter(mappingSettings.convertToRemote(zeusExecutable));
        rspecRunnerScriptPath = "rspec";
        commandLine.getEnvironment().remove("RAILS_ENV");
      }
    } else if ((config.getPreloadServer() == PreLoadUtil.PreLoadServer.Spring) && (preLoaderAllowed())) {
      final String springExecutable = SpringUtil.getSpringExecutable(module, sdk);
      if (springExecutable != null) {
        commandLine.addParameter(mappingSettings.convertToRemote(springExecutable));
        rspecRunnerScriptPath = "rspec";
      }
    }
    
    // Both handled cases assign this group, and the default case throws, so every later use has a
    // group.
    final ParamsGroup runnerParamsGroup;
    switch (runConfTyp) {
      case ALL_IN_FOLDER:
        runnerParamsGroup = addExecutionScriptGroup(RSPEC_RUNNER_PARAMS_GROUP_ID, dataHolder, commandLine, rspecRunnerScriptPath);
        if (!StringUtil.isEmpty(runnerVersion)) {
          // The gem version argument is added before the folder path, directly after the runner
          // script.
          runnerParamsGroup.addParameter(asGemVersionCmdlineArgument(runnerVersion));
        }
        runnerParamsGroup.addParameter(mappingSettings.convertToRemote(config.getTestsFolderPath()));

        addFormatter(runnerParamsGroup);

        // The file pattern is only added for folder runs. A single script needs no mask.
        addMaskParam(config, runnerParamsGroup, rspecRunnerScriptPath,
                     additionalData.getSdkSystemAccessor().isWindows(), RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk));

        addExamples(config, rspecRunnerScriptPath, runnerParamsGroup);

        break;
      case TEST_SCRIPT:
        runnerParamsGroup = addExecutionScriptGroup(RSPEC_RUNNER_PARAMS_GROUP_ID, dataHolder, commandLine, rspecRunnerScriptPath);
        if (StringUtil.isNotEmpty(runnerVersion)) {
          runnerParamsGroup.addParameter(asGemVersionCmdlineArgument(runnerVersion));
        }
        runnerParamsGroup.addParameter(mappingSettings.convertToRemote(config.getTestScriptPath()));

        addFormatter(runnerParamsGroup);

        addExamples(config, rspecRunnerScriptPath, runnerParamsGroup);

        break;
      default:
        throw new UnsupportedOperationException("Not implemented");
    }

    // --drb is added after the example filters and only when preloading is allowed, which is the
    // same condition the Zeus and Spring branches check.
    if ((config.getPreloadServer() == PreLoadUtil.PreLoadServer.DRb) && (preLoaderAllowed())) {
      runnerParamsGroup.addParameter(RSPEC_DRB_KEY);
    }
    
    // When preloading is not allowed, the configured server is still passed on so debugging
    // information can be shown for it.
    if (!preLoaderAllowed()) {
      PreLoadUtil.showDebuggingInfo(config.getProject(), config.getPreloadServer());
    }

    // full backtrace
    if (config.isBacktraceEnabled()) {
      runnerParamsGroup.addParameter(RSPEC_FULL_BACKTRACE_KEY);
    }

    final String specArgs = config.getRunnerOptions();
    // User options come last, after every generated key.
    addParams(runnerParamsGroup, specArgs);

    return dataHolder;
  }

  private static void addExamples(@NotNull final RSpecRunConfiguration config,
                                  @NotNull final String rspecRunnerScriptPath,
                                  @NotNull final ParamsGroup runnerParamsGroup) {
    final String examplesName = config.getExampleNamesFilter();
    if (StringUtil.isNotEmpty(examplesName)) {
      //For RSpec each line of names patterns is for separate `--example` key
      for (final String example : StringUtil.filterEmptyStrings(StringUtil.splitByLines(examplesName))) {
        runnerParamsGroup.addParameter(RSPEC_EXAMPLE_NAME_KEY);

        final String filter = createRSpecFocusedTestFilter(example, config, rspecRunnerScriptPath);
        runnerParamsGroup.addParameter(filter);
      }
    }
  }

  private static void addMaskParam(@NotNull final RSpecRunConfiguration config,
                                   @NotNull final ParamsGroup runnerParamsGroup,
                                   @NotNull final String rspecRunnerScriptPath,
                                   final boolean isWindows,
                                   final boolean isRemoteSdk) {
    final String fileMask = config.getTestFileMask();
    if (StringUtil.isNotEmpty(fileMask)) {
      // Only the exact default mask wrapped in single quotes is unquoted. Any other mask is kept
      // as entered.
      final String processedFileMask = processQuotedFileMask(fileMask);

      runnerParamsGroup.addParameter(RSPEC_FILE_PATTERN_KEY);
      String mask = processedFileMask;
      if (isWindows && !isRspec1Runner(rspecRunnerScriptPath)) {
          mask = FileUtil.toSystemIndependentName(config.getTestsFolderPath()) + "/" + processedFileMask;
      }
      if (isRemoteSdk) {
        mask = mask.replaceAll("\\*", "\\" + "*");
      }
      runnerParamsGroup.addParameter(mask);
    }
  }

  private static String processQuotedFileMask(String fileMask) {
    // The comparison is exact, so surrounding whitespace or double quotes leave the mask
    // unchanged.
    if (fileMask.equals("'" + RSpecRunConfiguration.DEFAULT_TESTS_SEARCH_MASK + "'")) {
          fileMask = RSpecRunConfiguration.DEFAULT_TESTS_SEARCH_MASK;
        }
    return fileMask;
  }

  private void addFormatter(@NotNull final ParamsGroup runnerParamsGroup) {
    // The four arguments go in a fixed order: --require with the formatter path, then --format
    // with the class name. Nothing is added when the user supplied a formatter.
    if (isGUIRunnerEnabled()) {
      runnerParamsGroup.addParameter(RSPEC_RUNNER_OPTIONS_REQUIRE_KEY);
      runnerParamsGroup.addParameter(RSPEC_RUNNER_OPTIONS_FORMATTER_PATH);

      runnerParamsGroup.addParameter(RSPEC_RUNNER_OPTIONS_FORMATTER_KEY);
      runnerParamsGroup.addParameter(RSPEC_RUNNER_OPTIONS_FORMATTER_CLASS);
    }
  }

  /**
   * Builds the value for an `--example` key. For RSpec 2 gems older than 2.6 the name
   * is escaped as a regular expression, otherwise it is passed as is.
   *
   * @param exampleOrGroupName  example name
   * @param config
   * @param rspecRunnerScriptPath
   * @return example filter
   */
  @NotNull
  private static String createRSpecFocusedTestFilter(@NotNull final String exampleOrGroupName,
                                                     @NotNull final RSpecRunConfiguration config,
                                                     @NotNull final String rspecRunnerScriptPath) {
    final String result;
    // RSpec 1 runners get the name unchanged, with no version check.
    if (isRspec1Runner(rspecRunnerScriptPath)) {
      result = exampleOrGroupName;
    }
    else {
      final String gemVersion;
      // With neither a custom runner nor an alternative SDK, the version comes from the RSpec gem
      // attached to the module, or null if there is none. Otherwise the configured runner gem
      // version is used.
      if (!config.shouldUseCustomSpecRunner() && !config.shouldUseAlternativeSdk()) {
        final GemInfo rspecGem = RSpecUtil.getAttachedRSpecGem(config.getModule());
        gemVersion = rspecGem == null ? null : rspecGem.getVersion();
      }
      else {
        gemVersion = config.getRunnerGemVersion();
      }
      
      // A missing or empty version counts as new enough. For example, "2.5.3" is below "2.6" and
      // gets escaped, while "2.6" or "3.1" passes the name as is.
      result = (StringUtil.isEmpty(gemVersion) || (VersionComparatorUtil.compare(gemVersion, RSPEC2_EXAMPLE_FILTER_REGEXP_ESCAPING_VERSION) >= 0))
               ? exampleOrGroupName
               : StringUtil.escapeToRegexp(exampleOrGroupName);
    }
    return result;
  }

  private static boolean isRspec1Runner(@NotNull final String rspecRunnerScriptPath) {
    // Backslashes are normalized first, so "C:\ruby\bin\spec" counts as RSpec 1. "/usr/bin/rspec"
    // does not, because it ends with "/rspec" and not "/spec".
    return FileUtil.toSystemIndependentName(rspecRunnerScriptPath).endsWith("/spec");
  }

  @NotNull
  @Override
  protected SupportedTestFramework getTestFramework() {
    return SupportedTestFramework.RSPEC;
  }

  @Override
  protected boolean shouldAttachTestRunnerConsole() {
    // The SM test console is attached only when the TeamCity formatter is added, because both
    // follow the same check.
    return isGUIRunnerEnabled();
  }

  @NotNull
  @Override
  protected SMTRunnerConsoleProperties createConsoleProperties(@NotNull Project project,
                                                               @NotNull Executor executor,
                                                               String testFrameworkName,
                                                               AbstractRubyRunConfiguration runConfiguration) {
    final SMTRunnerConsoleProperties result = super.createConsoleProperties(project, executor, testFrameworkName, runConfiguration);
    // Starts from the base class properties and changes only the presentable-name flag.
    result.setPreservePresentableName(true);
    return result;
  }

  private boolean isGUIRunnerEnabled() {
    final RSpecRunConfiguration config = getConfig();
    final String options = config.getRunnerOptions();
    // a user-specified formatter disables the test runner UI
    return !containsOptionKey(options, RSPEC_RUNNER_OPTIONS_FORMATTER_KEY) &&
           !containsOptionKey(options, RSPEC_RUNNER_OPTIONS_FORMATTER_SHORT_KEY);
  }

  public static void configureTestFrameworkSupport(@NotNull Map<String, String> envMap,
                                                   @NotNull Sdk sdk,
                                                   @Nullable Module module,
                                                   @NotNull PathMappingSettings mappingSettings) throws ExecutionException {
    // The single-element list limits the setup to RSpec support only.
    RakeRunConfigurationUtil.configureTestFrameworksSupport(envMap, sdk, module,
                                                            Collections.singletonList(SupportedTestFramework.RSPEC), mappingSettings);
  }

  @Nullable
  private String determineRSpecRunnerScriptPath(Module module) {
    String rspecScriptPath;
    final RSpecRunConfiguration config = getConfig();

    // A custom runner path is returned as configured and may be null. Otherwise the path is
    // resolved from the module, the alternative SDK if it is enabled, and the configured gem
    // version.
    if (config.shouldUseCustomSpecRunner()) {
      rspecScriptPath = config.getCustomSpecsRunnerPath();
    }
    else {
      final Sdk alternativeSdk = config.getAlternativeSdk();
      rspecScriptPath = RSpecUtil.determinePreferredSpecExecutablePath(module,
                                        config.shouldUseAlternativeSdk() ? alternativeSdk : null,
                                        config.getRunnerGemVersion());
    }
    return rspecScriptPath;
  }
}
