/*
 * Adds code-coverage recording to local Ruby run configurations launched with coverage runner
 * settings, by rewriting the command line and environment before the process starts.
 * patchCommandLine is the entry point: it uses SimpleCov when that gem is found for the module or
 * SDK, falls back to rcov only on a Ruby 1.8 SDK, and otherwise fails the launch. Both paths go
 * through addStarter, which puts the starter script on RUBYLIB and RUBYOPT. The rcov path also
 * rebuilds the parameter groups so that rcov wraps the target script. Saving settings, loading
 * settings and attaching to the process are passed to CoverageHelper, and template configurations
 * get default coverage settings.
 */
package org.jetbrains.plugins.ruby.coverage.run;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageHelper;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.coverage.RCovBundle;
import org.jetbrains.plugins.ruby.coverage.RCovRunner;
import org.jetbrains.plugins.ruby.coverage.RubyCoverageEnabledConfiguration;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtension;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.ui.RubySdkRenderer;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.testing.rspec.run.RSpecRunConfiguration;
import org.jetbrains.plugins.ruby.utils.OSUtil;

/**
 * Run configuration extension that hooks coverage into Ruby run configurations; every method is
 * static or stateless, so one instance can serve all configurations.
 */
public class RubyCoverageRunConfigurationExtension extends RubyRunConfigurationExtension {
  private static final Logger LOG = Logger.getInstance(RubyCoverageRunConfigurationExtension.class);
  /**
   * Key under which this extension's settings are stored with a run configuration.
   */
  private static final String ID = "RubyCoverageRunConfigurationExtension";
  public static final String RCOV_GEM_NAME = "rcov";
  private static final String RCOV_GEM_EXECUTABLE_SCRIPT = "rcov";
  private static final String RCOV_OPTION_SUPPRESS_HTML_REPORT = "--no-html";
  private static final String RCOV_OPTION_NO_RCOV_NATIVE_RUNTIME = "--no-rcovrt";
  private static final String RCOV_OPTION_SAVE = "--save";
  /**
   * Rake runs get the same rcov option string appended to both this variable and RCOV_OPTS.
   */
  private static final String RCOVOPTS_ENV_VARIABLE = "RCOVOPTS";
  private static final String RCOV_OPTS_ENV_VARIABLE = "RCOV_OPTS";
  /**
   * For RSpec folder runs, rcov is not placed on the command line; its script path goes in this
   * variable and each runner argument in a numbered variable.
   */
  private static final String RCOV_ENV_VARIABLE = "INTELLIJ_IDEA_RCOV";
  private static final String RCOV_ARGS_ENV_VARIABLE = "INTELLIJ_IDEA_RCOV_ARG";
  public static final String SIMPLECOV_GEM_NAME = "simplecov";
  /**
   * Prepended to the user's patterns in addPatterns, ahead of every configured pattern, on the
   * rcov path only.
   */
  private static final RCovPattern[] PREDEFINED_PATTERNS = new RCovPattern[] {
    new RCovPattern("/rb/testing/patch/", false),
    new RCovPattern("/rb/testing/runner/", false)
  };

  /**
   * Ruby "-r" options that load the starter library; addStarter inserts them into RUBYOPT.
   */
  private static final String RCOV_STARTER = "-rcov_starter";
  private static final String RSIMPLECOV_STARTER = "-rsimplecov_starter";

  @NotNull
  @Override
  public String getSerializationId() {
    return ID;
  }

  @Override
  public void attachToProcess(@NotNull final AbstractRubyRunConfiguration configuration,
                              @NotNull final ProcessHandler handler,
                              RunnerSettings runnerSettings) {
    CoverageHelper.attachToProcess(configuration, handler, runnerSettings);
  }

  @Override
  protected void readExternal(@NotNull final AbstractRubyRunConfiguration runConfiguration,
                              @NotNull final Element element) throws InvalidDataException {
    CoverageHelper.doReadExternal(runConfiguration, element);
  }

  @Override
  protected void writeExternal(@NotNull final AbstractRubyRunConfiguration runConfiguration, @NotNull final Element element) {
    CoverageHelper.doWriteExternal(runConfiguration, element);
  }

  @Override
  protected <T extends AbstractRubyRunConfiguration<?>> SettingsEditor<T> createEditor(@NotNull T configuration) {
    return new RubyCoverageSettingsEditor<T>(configuration.getProject());
  }

  @Override
  protected String getEditorTitle() {
    return CoverageEngine.getEditorTitle();
  }

  @Override
  public boolean isApplicableFor(@NotNull final AbstractRubyRunConfiguration configuration) {
    return isApplicableRunConfiguration(configuration);
  }

  @Override
  public boolean isEnabledFor(@NotNull AbstractRubyRunConfiguration applicableConfiguration, @Nullable RunnerSettings runnerSettings) {
    // A null runnerSettings counts as enabled, so the check then rests only on whether the
    // configuration is applicable.
    return (runnerSettings == null || runnerSettings instanceof CoverageRunnerData) &&
           isApplicableRunConfiguration(applicableConfiguration);
  }

  /**
   * Coverage is offered only for a local SDK and never for scratch run configurations.
   */
  private static boolean isApplicableRunConfiguration(@NotNull AbstractRubyRunConfiguration runConfiguration) {
    return
      !RubyRemoteInterpreterManager.getInstance().isRemoteSdk(runConfiguration.getSdk()) &&
      !AbstractRubyRunConfiguration.isScratchRunConfiguration(runConfiguration)
           ;
  }

  @Override
  protected void patchCommandLine(@NotNull AbstractRubyRunConfiguration configuration,
                                  @Nullable final RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine,
                                  @NotNull String runnerId) throws ExecutionException {
    // Runs without coverage runner data keep their command line unchanged.
    if (!(runnerSettings instanceof CoverageRunnerData)) {
      return;
    }
    if (!isApplicableRunConfiguration(configuration)) return;

    RubyCoverageEnabledConfiguration covConfig = RubyCoverageEnabledConfiguration.getFrom(configuration);
    // Every applicable configuration is expected to carry coverage settings; later code
    // dereferences covConfig without a null check.
    LOG.assertTrue(covConfig != null);

    Module module = configuration.getModule();
    if (configuration.shouldUseAlternativeSdk()) {
      LOG.assertTrue(module != null);
    }

    Map<String, String> env = cmdLine.getEnvironment();
    final Sdk sdk = configuration.getSdk();
    assert sdk != null : "Sdk must not be null here";

    // JRuby must get "--debug" for coverage to be collected: through JRUBY_OPTS on versions above
    // 1.7, otherwise through RUBYOPT, joined to any existing value with a space.
    if (JRubySdkUtil.isJRubySDK(sdk)) {
      OSUtil.appendToEnvVariable(JRubySdkUtil.isJRubyGreaterThan17(sdk) ? "JRUBY_OPTS" : "RUBYOPT", "--debug", env, " ");
    }

    // Spring is turned off through the environment before either coverage tool is set up.
    SpringUtil.disableSpring(env);

    GemInfo simplecov = !configuration.shouldUseAlternativeSdk() && module != null ? GemSearchUtil.findGem(module, SIMPLECOV_GEM_NAME) : null;
    simplecov = simplecov != null ? simplecov : GemSearchUtil.findGem(module, sdk, SIMPLECOV_GEM_NAME);
    if (simplecov != null) {
      patchCmdlineForSimpleCov(sdk, configuration.getProject(), covConfig, cmdLine);
    }
    else if (RubySdkUtil.isRuby18(sdk)) {
      patchCmdlineForRCov(configuration, cmdLine, covConfig, sdk);
    }
    else {
      final String msg = RCovBundle.message("rcov.error.cannot.find.simplecov.gem", RubySdkRenderer.getSdkText(sdk));
      throw new ExecutionException(msg);
    }
  }

  /**
   * Turns "ruby script args" into "ruby rcov <rcov options> script -- args", or, for RSpec folder
   * runs and Rake runs, hands the rcov options over through environment variables and keeps the
   * original script.
   */
  private static void patchCmdlineForRCov(AbstractRubyRunConfiguration configuration, GeneralCommandLine cmdLine, RubyCoverageEnabledConfiguration covConfig, Sdk sdk) throws ExecutionException {
    String rCovExecutableScript = getRCovExecutableScript(configuration);
    if (rCovExecutableScript == null) {
      final String msg =
        RCovBundle.message("rcov.error.cannot.find.rcov.nor.simplecov.gem", RubySdkRenderer.getSdkText(sdk));
      throw new ExecutionException(msg);
    }

    final ParametersList paramList = cmdLine.getParametersList();
    final int paramsGroupsCount = paramList.getParamsGroupsCount();
    // Everything below reads the script and its arguments from group 0, so exactly one group is
    // expected.
    LOG.assertTrue(paramsGroupsCount == 1, "Ruby Coverage extension expect only one params group. But found " + paramsGroupsCount);

    final ParamsGroup scriptGroup = paramList.getParamsGroupAt(0);
    final ParametersList scriptParamsList = scriptGroup.getParametersList();
    final java.util.List<String> scriptParameters = scriptParamsList.getParameters();
    LOG.assertTrue(scriptParameters.size() > 0, "At least runner/main script expected");

    // The original script group is removed but kept in scriptGroup, so the RSpec and Rake branches
    // can put it back at index 0.
    paramList.removeParamsGroup(0);
    //add 'rcov' script
    final ParamsGroup rcovGroup = paramList.addParamsGroupAt(0, "ruby.rcov");
    final ParametersList rcovParamsList = rcovGroup.getParametersList();
    rcovGroup.addParameter(rCovExecutableScript);

    // Runner options in order: "--save <data file>", "--no-html", optionally "--no-rcovrt", then
    // the "-x"/"-i" pattern lists.
    final ParamsGroup rcovRunnerParamsGroup = rcovParamsList.addParamsGroup("ruby.rcov.runner.params");
    addDataFileInfo(rcovRunnerParamsGroup, covConfig);
    rcovRunnerParamsGroup.addParameter(RCOV_OPTION_SUPPRESS_HTML_REPORT);
    if (covConfig.shouldIgnoreRCovrt()) {
      rcovRunnerParamsGroup.addParameter(RCOV_OPTION_NO_RCOV_NATIVE_RUNTIME);
    }
    addPatterns(rcovRunnerParamsGroup, covConfig);

    // Put the rcov starter script on RUBYLIB and RUBYOPT
    Map<String, String> env = cmdLine.getEnvironment();
    addStarter(env, RCOV_STARTER, sdk);

    // Folder-wide RSpec runs: for example, with params "--save", "/tmp/c", "--no-html", the
    // variables INTELLIJ_IDEA_RCOV_ARG0, ARG1 and ARG2 get those three values, and the rcov group
    // is swapped back for the original script group.
    if (configuration instanceof RSpecRunConfiguration && ((RSpecRunConfiguration)configuration).getTestType() == AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER) {
      final java.util.List<String> params = rcovRunnerParamsGroup.getParameters();
      env.put(RCOV_ENV_VARIABLE, rCovExecutableScript);
      for (int i = 0; i < params.size(); i++) {
        String param = params.get(i);
        env.put(RCOV_ARGS_ENV_VARIABLE + i, param);
      }

      paramList.removeParamsGroup(0);
      paramList.addParamsGroupAt(0, scriptGroup);
    }
    else if (configuration instanceof RakeRunConfiguration) {

      // The runner options are joined into one string, which the Rake-launched process gets
      // through RCOVOPTS and RCOV_OPTS, while the command line runs the original Rake script.
      String rcovOptions = rcovRunnerParamsGroup.getParametersList().getParametersString();
      OSUtil.appendToEnvVariable(RCOVOPTS_ENV_VARIABLE, rcovOptions, env, " ");
      OSUtil.appendToEnvVariable(RCOV_OPTS_ENV_VARIABLE, rcovOptions, env, " ");

      paramList.removeParamsGroup(0);
      paramList.addParamsGroupAt(0, scriptGroup);
    }
    else {
      //let's extract target script from the RubyCommandLine
      final String targetScript = scriptParameters.get(0);
      //add target script to the rcov parameters
      final ParamsGroup targetScriptGroup = rcovParamsList.addParamsGroup("ruby.rcov.target.script");
      targetScriptGroup.addParameter(targetScript);


      final ParamsGroup targetScriptParamsGroup = rcovParamsList.addParamsGroup("ruby.rcov.target.script.params");
      int scriptParametersSize = scriptParameters.size();
      // The "--" separator and the moved arguments are added only when the script had arguments
      // after the target or nested parameter groups; otherwise this group stays empty.
      if (scriptParametersSize > 1 || scriptParamsList.getParamsGroupsCount() > 0) {
        //move target script params and params from params groups to the special params group for rcov ('target.script.params' group)
        targetScriptParamsGroup.addParameter("--");
        for (int i = 1; i < scriptParametersSize; i++) {
          final String scriptParameter = scriptParameters.get(i);
          targetScriptParamsGroup.addParameter(scriptParameter);
        }
        // Nested groups of the original script follow the "--" arguments so they still reach the
        // target script.
        for (ParamsGroup scriptParamsGroup : scriptParamsList.getParamsGroups()) {
          rcovParamsList.addParamsGroup(scriptParamsGroup);
        }
      }
    }
  }

  /**
   * SimpleCov is set up only through the environment: the starter, the coverage file path, and one
   * numbered variable per exclude regexp; the command line itself is not changed.
   */
  private static void patchCmdlineForSimpleCov(@NotNull final Sdk sdk, @NotNull final Project project, RubyCoverageEnabledConfiguration covConfig,
                                               @NotNull final GeneralCommandLine cmdLine) {
    Map<String,String> env = cmdLine.getEnvironment();

    addStarter(env, RSIMPLECOV_STARTER, sdk);
    env.put("RUBYMINE_SIMPLECOV_COVERAGE_PATH", covConfig.getCoverageFilePath());

    int i = 0;
    boolean containsIncludePatterns = false;
    // Disabled patterns are skipped; an enabled include pattern is not applied and only sets a
    // flag for the warning shown after the loop.
    for (Pair<RCovPattern, Boolean> patternAndEnabled : covConfig.getAllPatterns()) {
      if (!patternAndEnabled.second) continue;
      if (!patternAndEnabled.first.isIncluded()) {
        final String regexpsStr = patternAndEnabled.first.getRegexps();
        // A comma in the pattern string may separate regexps or sit inside one, so pieces are
        // joined back unless a piece ending in "/" is followed by one starting with "/". For
        // example, "/a/,/b{1,2}/" splits into "/a/", "/b{1", "2}/" and becomes the two regexps
        // "/a/" and "/b{1,2}/".
        final String[] strings = regexpsStr.split(",");
        final StringBuilder buff = new StringBuilder();
        final List<String> regexps = new ArrayList<String>();
        int length = strings.length;
        for (int j = 0; j < length; j++) {
          String str = strings[j];
          buff.append(str);
          if (j == length - 1) {
            regexps.add(buff.toString().trim());
          }
          else if (j + 1 < length) {
            if (strings[j + 1].trim().startsWith("/") && buff.length() > 0 && buff.toString().trim().endsWith("/")) {
              regexps.add(buff.toString().trim());
              buff.setLength(0);
            }
            else {
              buff.append(',');
            }
          }
          else {
            regexps.add(str.trim());
          }
        }
        int size = regexps.size();
        for (int j = 0; j < size; j++) {
          // The counter i runs across all patterns: if the first pattern gives two regexps they
          // become EXCLUDE_0 and EXCLUDE_1, and the next pattern starts at EXCLUDE_2.
          env.put("RUBYMINE_SIMPLECOV_EXCLUDE_" + (i + j), regexps.get(j));
        }
        i += size;
      }
      else {
        containsIncludePatterns = true;
      }
    }

    // The warning dialog is shown once, however many include patterns were enabled, and the run
    // still goes ahead.
    if (containsIncludePatterns) {
      final String msg = RCovBundle.message("rcov.run.conf.extension.include.patterns.not.supported.simplecov");
      final String title = RCovBundle.message("rcov.run.conf.extension.simplecov.title");
      Messages.showWarningDialog(project, msg, title);
    }
  }

  /**
   * Prepends the "rb" subfolder of each script base path to RUBYLIB, building the paths with the
   * SDK's system accessor, then places the starter option in RUBYOPT.
   */
  private static void addStarter(Map<String, String> env, String starter, Sdk sdk) {
    String rubyLib = env.get("RUBYLIB");
    Set<String> basePaths = RubyUtil.getScriptBasePaths();
    final RubySdkSystemAccessor accessor = RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor();
    for (String basePath : basePaths) {
      rubyLib = OSUtil.prependToRUBYLIBEnvVariable(accessor, rubyLib, accessor.createPath(basePath, "rb"));
    }
    env.put("RUBYLIB", rubyLib);
    final String RBUNDLER_SETUP = "-rbundler/setup";

    // The starter goes in front of the other RUBYOPT options,
    // but right after "-rbundler/setup" when that is present.
    String rubyOpt = env.get("RUBYOPT");
    final String args;
    // A missing or empty RUBYOPT is replaced by the starter alone.
    if (StringUtil.isEmpty(rubyOpt)) {
      args = starter;
    }
    else {
      int i = rubyOpt.indexOf(RBUNDLER_SETUP);
      if (i == -1) {
        args = starter + " " + rubyOpt;
      }
      else {
        // For example, RUBYOPT "-w -rbundler/setup -x" with starter "-rcov_starter" becomes "-w
        // -rbundler/setup -rcov_starter -x"; only the first occurrence of the bundler option is
        // considered.
        args = rubyOpt.substring(0, i) + RBUNDLER_SETUP + " " + starter + rubyOpt.substring(i + RBUNDLER_SETUP.length());
      }
    }
    env.put("RUBYOPT", args);
  }


  /**
   * Checks that coverage settings exist, then runs the shared SDK inspection, which may throw to
   * reject the configuration.
   */
  @Override
  public void validateConfiguration(@NotNull AbstractRubyRunConfiguration configuration, boolean isExecution) throws Exception {
    RubyCoverageEnabledConfiguration covConfig = RubyCoverageEnabledConfiguration.getFrom(configuration);
    LOG.assertTrue(covConfig != null);

    RunConfigurationUtil.inspectSDK(configuration, isExecution);
  }

  @Override
  protected void extendCreatedConfiguration(@NotNull AbstractRubyRunConfiguration configuration, @NotNull Location location) {

  }

  /**
   * Defaults for new configurations: track test folders and use RCovRunner; on Unix the pattern
   * list is replaced by a single enabled "/.rvm/" pattern.
   */
  @Override
  protected void extendTemplateConfiguration(@NotNull AbstractRubyRunConfiguration configuration) {
    RubyCoverageEnabledConfiguration conf = RubyCoverageEnabledConfiguration.getFrom(configuration);
    LOG.assertTrue(conf != null);
    conf.setTrackTestFolders(true);
    conf.setCoverageRunner(CoverageRunner.getInstance(RCovRunner.class));
    if (SystemInfo.isUnix) {
      final List<Pair<RCovPattern, Boolean>> patterns = new ArrayList<Pair<RCovPattern, Boolean>>();
      patterns.add(new Pair<RCovPattern, Boolean>(new RCovPattern("/.rvm/", false), true));
      conf.setAllPatterns(patterns);
    }
  }

  /**
   * Adds "--save" followed by the coverage data file path. The runner is only asserted, and its id
   * is logged if it is missing.
   */
  private static void addDataFileInfo(final ParamsGroup paramsGroup,
                                      final RubyCoverageEnabledConfiguration covConfig) {
    paramsGroup.addParameter(RCOV_OPTION_SAVE);
    final CoverageRunner coverageRunner = covConfig.getCoverageRunner();
    LOG.assertTrue(coverageRunner != null, "Unknown coverage runner. Runner id = " + covConfig.getRunnerId());
    final String dataFilePath = covConfig.getCoverageFilePath();
    LOG.assertTrue(dataFilePath != null);
    paramsGroup.addParameter(dataFilePath);
  }

  /**
   * Collects the predefined patterns and then the enabled configured ones into one comma-joined
   * "-x" argument and one "-i" argument; a flag is left out when its list is empty. For example,
   * exclude patterns "a" and "b" give "-x a,b".
   */
  private static void addPatterns(final ParamsGroup paramsGroup,
                                  final RubyCoverageEnabledConfiguration covConfig) {
    final List<Pair<RCovPattern, Boolean>> patterns = covConfig.getAllPatterns();
    final StringBuilder excludePatternsBuf = new StringBuilder();
    final StringBuilder includePatternsBuf = new StringBuilder();
    for (final RCovPattern covPattern : PREDEFINED_PATTERNS) {
      processPattern(covPattern, excludePatternsBuf, includePatternsBuf);
    }
    for (final Pair<RCovPattern, Boolean> patternAndEnabledFlag : patterns) {
      if (patternAndEnabledFlag.second) {
        final RCovPattern pattern = patternAndEnabledFlag.first;
        processPattern(pattern, excludePatternsBuf, includePatternsBuf);
      }
    }
    if (excludePatternsBuf.length() > 0) {
      paramsGroup.addParameter("-x");
      paramsGroup.addParameter(excludePatternsBuf.toString());
    }
    if (includePatternsBuf.length() > 0) {
      paramsGroup.addParameter("-i");
      paramsGroup.addParameter(includePatternsBuf.toString());
    }
  }

  /**
   * Appends the pattern's regexps to the include or exclude buffer, putting a comma first only
   * when the buffer already holds text.
   */
  private static void processPattern(final RCovPattern pattern,
                                     final StringBuilder excludePatternsBuf,
                                     final StringBuilder includePatternsBuf) {
    final String regexps = pattern.getRegexps();
    if (pattern.isIncluded()) {
      if (includePatternsBuf.length() > 0) includePatternsBuf.append(',');
      includePatternsBuf.append(regexps);
    }
    else {
      if (excludePatternsBuf.length() > 0) excludePatternsBuf.append(',');
      excludePatternsBuf.append(regexps);
    }
  }

  /**
   * Resolves the rcov gem executable, ignoring the module when an alternative SDK is set; a null
   * result makes patchCmdlineForRCov fail the launch.
   */
  @Nullable
  private static String getRCovExecutableScript(final AbstractRubyRunConfiguration configuration) {
    Sdk sdk = configuration.getSdk();
    Module module;
    if (configuration.shouldUseAlternativeSdk()) {
      module = null;
    } else {
      module = configuration.getModule();
    }
    return RubyGemExecutionContext.getScriptPath(sdk, module, RCOV_GEM_NAME, RCOV_GEM_EXECUTABLE_SCRIPT);
  }
}
