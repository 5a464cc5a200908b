/*
 * Builds the Ruby process command line that runs Cucumber features for a run configuration,
 * optionally routed through a Zeus or Spring preloader. createRunCommandLine starts from the
 * default Ruby command line, adds an external-encoding flag, sets formatter environment when the
 * IDE test console is used, then fills a params group with the Cucumber script and the arguments
 * assembled by passRunnerOptions. Whether the IDE console is used hinges on isGUIRunnerEnabled,
 * which backs off when the user's own runner options pick a formatter or DRb. Executable and test
 * paths pass through the SDK's path mappings so they match what the interpreter sees.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.rails.preload.zeus.ZeusUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandler;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RAbstractTestsCommandLineState;

public class CucumberRunCommandLineState extends RAbstractTestsCommandLineState {

  @NonNls public static final String CUCUMBER_FRAMEWORK_PROPERTY = "Cucumber";

  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_NAME_FILTER_KEY = "--name";
  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_TAGS_FILTER_KEY = "--tags";

  // Expanding scenario outlines into their constituent scenarios (examples)
  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_EXPAND_KEY = "--expand";

  // Include full backtrace for errors  
  @NonNls public static final String CUCUMBER_FULL_BACKTRACE_KEY = "--backtrace";

  // Verbose output
  @NonNls public static final String CUCUMBER_VERBOSE_KEY = "--verbose";

  // Use DRb to share a previously loaded Cucumber runtime
  @NonNls public static final String CUCUMBER_DRB_KEY = "--drb";

  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_FORMAT_KEY = "--format";
  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_FORMAT_SHORT_KEY = "-f";
  /**
   * Paired with --format when the IDE test console is enabled; configureTestFrameworkSupport puts
   * the same class name into the CUCUMBER_FORMAT environment variable.
   */
  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_FORMAT_CLASS = "Teamcity::Cucumber::Formatter";  // cucumber runner formatter class

  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_CUCUMBER_FORMAT = "CUCUMBER_FORMAT"; // env option

  /**
   * Identifier of the params group that receives the Cucumber script and all of its arguments.
   */
  @NonNls public static final String CUCUMBER_RUNNER_PARAMS_GROUP_ID = "ruby.tests.cucumber.runner";

  public CucumberRunCommandLineState(CucumberRunConfiguration configuration, ExecutionEnvironment env) {
    super(configuration, env);
  }

  @Override
  public CucumberRunConfiguration getConfig() {
    // The cast holds because the constructor only accepts a CucumberRunConfiguration.
    return (CucumberRunConfiguration)super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final CucumberRunConfiguration config = getConfig();
    // The runner id is used again in passRunnerOptions to decide whether the DRb preloader may be
    // used.
    String runnerId = getRunnerId();
    final RubyCommandLineData rubyCommandLineData = createDefaultCommandLine(config, runnerId);

    // default command-line
    final GeneralCommandLine commandLine = rubyCommandLineData.getCommandLine();
    final Map<String, String> envMap = commandLine.getEnvironment();

    final Sdk sdk = config.getSdk();
    // A Ruby SDK is required here, since encoding detection, path mappings and preloader
    // executable lookup all read it.
    assert sdk != null;
    final Module module = config.getModule();

    // prepend puts the encoding flag at the very front of the interpreter parameters.
    specifyExternalEncodingIfNeeded(commandLine, sdk);

    // Every executable and test path added below is converted through these mappings into the form
    // the interpreter sees.
    PathMappingSettings mappingSettings = RubySdkUtil.getRubySdkAdditionalData(sdk).getRunnerMappings(config);
    if (isGUIRunnerEnabled()) {
      configureTestFrameworkSupport(envMap, sdk, module, mappingSettings);
    }

    // Either the configured custom runner or the preferred Cucumber executable for the module; a
    // preloader found below replaces it with the plain cucumber subcommand.
    String cucumberRunnerScriptPath = determineRSpecRunnerScriptPath(module);
    assert cucumberRunnerScriptPath != null;

    // check if preloader (zeus/spring) was used
    if (config.getPreloadServer() == PreLoadUtil.PreLoadServer.Zeus && preLoaderAllowed()) {
      // use Zeus console to run the tests
      String zeusExecutable = ZeusUtil.getZeusExecutable(module, sdk);
      // With no Zeus executable found nothing is added and the ordinary Cucumber script is kept,
      // so the run proceeds without the preloader.
      if (zeusExecutable != null) {
        commandLine.addParameter(mappingSettings.convertToRemote(zeusExecutable));
        // The preloader executable is already on the command line, so the script slot becomes its
        // cucumber subcommand, giving zeus cucumber followed by the options.
        cucumberRunnerScriptPath = "cucumber";
      }
    }

    // check if preloader (spring/zeus) was used
    if (config.getPreloadServer() == PreLoadUtil.PreLoadServer.Spring && preLoaderAllowed()) {
      // use Spring console to run the tests
      String springExecutable = SpringUtil.getSpringExecutable(module, sdk);
      // Both preloader branches compare the same preload server setting, so at most one of them
      // adds an executable.
      if (springExecutable != null) {
        commandLine.addParameter(mappingSettings.convertToRemote(springExecutable));
        cucumberRunnerScriptPath = "cucumber";
      }
    }

    // All Cucumber arguments added from here on go into this group.
    final ParamsGroup cucumberScriptGroup = addExecutionScriptGroup(CUCUMBER_RUNNER_PARAMS_GROUP_ID, rubyCommandLineData, commandLine, cucumberRunnerScriptPath);

    final String runnerVersion = config.getRunnerGemVersion();
    // A gem version argument, when set, is added before anything passRunnerOptions appends.
    if (!StringUtil.isEmpty(runnerVersion)) {
      cucumberScriptGroup.addParameter(asGemVersionCmdlineArgument(runnerVersion));
    }

    passRunnerOptions(cucumberScriptGroup, config, runnerId, isGUIRunnerEnabled(), mappingSettings);

    return rubyCommandLineData;
  }

  @NonNls private static final String EXTERNAL_ENCODING_PARAM = "-E";

  /**
   * Matches any parameter starting with -E, such as -EUTF-8, so an encoding already on the command
   * line is neither duplicated nor overridden.
   */
  private static final Predicate<String> IS_EXTERNAL_ENCODING_PARAM = s -> s != null && s.startsWith(EXTERNAL_ENCODING_PARAM);

  private static void specifyExternalEncodingIfNeeded(@NotNull GeneralCommandLine commandLine, @NotNull Sdk sdk) {
    // Only MRI interpreters newer than 1.8 get the flag; other interpreters are left untouched.
    if (RubySdkUtil.isMRISdk(sdk) && !RubySdkUtil.isRuby18(sdk)) {
      final ParametersList parameters = commandLine.getParametersList();
      if (!Iterables.any(parameters.getList(), IS_EXTERNAL_ENCODING_PARAM)) {
        // For an output encoding named UTF-8 this prepends -EUTF-8.
        parameters.prepend(EXTERNAL_ENCODING_PARAM + RubyProcessHandler.getOutputEncoding().name());
      }
    }
  }

  /**
   * Appends Cucumber arguments in a fixed order: test locations, then the IDE formatter and
   * --expand, the name filter, tags, --drb, the backtrace and verbose flags, and last the user's
   * raw runner options, so user options come after every generated one.
   */
  public static void passRunnerOptions(@NotNull final ParamsGroup runnerParamsGroup,
                                       @NotNull final CucumberRunConfigurationParams config,
                                       @Nullable final String runnerId,
                                       final boolean guiRunnerEnabled, @NotNull PathMappingSettings mappingSettings) {
    switch (config.getTestType()) {
      case ALL_IN_FOLDER: {
        final String directoryPath = config.getTestsFolderPath();
        runnerParamsGroup.addParameter(mappingSettings.convertToRemote(directoryPath));
        break;
      }
      case TEST_SCRIPT: {

        final String testScriptPaths = config.getTestScriptPath();

        // Each line of the script path field is one feature path; the text a.feature, newline,
        // b.feature adds two mapped parameters.
        final Collection<String> paths = StringUtil.split(testScriptPaths, "\n");

        // With a single entry the split element is passed on its own.
        if (paths.size() == 1) {
          final String path = paths.iterator().next();
          runnerParamsGroup.addParameter(mappingSettings.convertToRemote(path));
        }
        else {
          paths
            .stream()
            .map(mappingSettings::convertToRemote)
            .forEach(runnerParamsGroup::addParameter);
        }

        break;
      }
      case TEST_METHOD: {
        throw new UnsupportedOperationException("Not implemented");
      }
    }

    //  set "Teamcity::Cucumber::Formatter" custom formatter
    if (guiRunnerEnabled) {
      // Applied only with the IDE console, since isGUIRunnerEnabled is false whenever the runner
      // options carry --format, -f or --drb.
      runnerParamsGroup.addParameter(CUCUMBER_RUNNER_OPTIONS_FORMAT_KEY);
      runnerParamsGroup.addParameter(CUCUMBER_RUNNER_OPTIONS_FORMAT_CLASS);
      // expanding scenario outlines into their constituent scenarios (examples)
      runnerParamsGroup.addParameter(CUCUMBER_RUNNER_OPTIONS_EXPAND_KEY);
    }

    addElementNameFilterOptions(config, runnerParamsGroup);

    String tagsNameFilter = config.getTagsFilters();
    if (!StringUtil.isEmpty(tagsNameFilter)) {
      runnerParamsGroup.addParameter(CUCUMBER_RUNNER_OPTIONS_TAGS_FILTER_KEY);
      // The tags string is passed as one argument, without being split on spaces or commas.
      runnerParamsGroup.addParameter(tagsNameFilter);
    }

    // DRb server?
    if (config.getPreloadServer() == PreLoadUtil.PreLoadServer.DRb && preLoaderAllowed(runnerId)) {
      runnerParamsGroup.addParameter(CUCUMBER_DRB_KEY);
    }

    // Whenever preloading is not allowed for this runner id, PreLoadUtil is asked to show
    // debugging information for whichever preload server is configured.
    if (!preLoaderAllowed(runnerId)) {
      PreLoadUtil.showDebuggingInfo(config.getProject(), config.getPreloadServer());
    }

    if (config.isBacktraceEnabled()) {
      runnerParamsGroup.addParameter(CUCUMBER_FULL_BACKTRACE_KEY);
    }

    if (config.isVerboseEnabled()) {
      runnerParamsGroup.addParameter(CUCUMBER_VERBOSE_KEY);
    }

    final String specArgs = config.getRunnerOptions();
    // The whole runner options text is handed to addParams as a single string, after every
    // generated option.
    addParams(runnerParamsGroup, specArgs);
  }

  /**
   * Prepares the environment for the IDE test console: the shared Rake utility configures Cucumber
   * framework support, then CUCUMBER_FORMAT is set to the formatter class.
   */
  public static void configureTestFrameworkSupport(@NotNull Map<String, String> envMap,
                                                   @NotNull Sdk sdk, @Nullable Module module, @NotNull PathMappingSettings mappingSettings)
    throws ExecutionException {
    // set -I to cucumber runner path and ruby formatter for consumer-testrunner
    RakeRunConfigurationUtil.configureTestFrameworksSupport(envMap, sdk, module, Collections.singletonList(SupportedTestFramework.CUCUMBER), mappingSettings);

    // set formatter to cucumber
    if (!envMap.containsKey(CUCUMBER_RUNNER_OPTIONS_CUCUMBER_FORMAT)) {
      envMap.put(CUCUMBER_RUNNER_OPTIONS_CUCUMBER_FORMAT, "Teamcity::Cucumber::Formatter");
    }
  }

  @Override
  protected boolean shouldAttachTestRunnerConsole() {
    // The test console is attached exactly when the IDE formatter is added to the command line.
    return isGUIRunnerEnabled();
  }

  @NotNull
  @Override
  protected SupportedTestFramework getTestFramework() {
    return SupportedTestFramework.CUCUMBER;
  }

  private boolean isGUIRunnerEnabled() {
    final CucumberRunConfiguration config = getConfig();
    return isGUIRunnerEnabled(config);
  }

  /**
   * Any --format, -f or --drb key found in the runner options turns the IDE console off; for
   * example, options -f pretty make this return false.
   */
  public static boolean isGUIRunnerEnabled(@NotNull final CucumberRunConfiguration config) {
    final String options = config.getRunnerOptions();
    return !containsOptionKey(options, CUCUMBER_RUNNER_OPTIONS_FORMAT_KEY)
           && !containsOptionKey(options, CUCUMBER_RUNNER_OPTIONS_FORMAT_SHORT_KEY)
           && !containsOptionKey(options, CUCUMBER_DRB_KEY);
  }

  private static void addElementNameFilterOptions(CucumberRunConfigurationParams config, ParamsGroup cucumberScriptGroup) {
    final String elementNameFilter = config.getFeatureElementNameFilter();
    // Blank or whitespace-only filters add nothing; otherwise --name is followed by the trimmed
    // filter, so a filter of space, Login, space is passed as Login.
    if (!StringUtil.isEmptyOrSpaces(elementNameFilter)) {
      cucumberScriptGroup.addParameter(CUCUMBER_RUNNER_OPTIONS_NAME_FILTER_KEY);
      cucumberScriptGroup.addParameter(elementNameFilter.trim());
    }
  }

  @Nullable
  private String determineRSpecRunnerScriptPath(Module module) {
    final CucumberRunConfiguration config = getConfig();

    final String cucumberScriptPath;
    // A custom runner path is returned exactly as configured; otherwise CucumberUtil picks the
    // preferred executable for the module and the alternative SDK, and createRunCommandLine
    // asserts the result is not null.
    if (config.shouldUseCustomCucumberRunner()) {
      cucumberScriptPath = config.getCustomCucumberRunnerPath();
    }
    else {
      cucumberScriptPath = CucumberUtil.determinePreferredCucumberExecutablePath(module, config.getAlternativeSdk());
    }
    return cucumberScriptPath;
  }
}
