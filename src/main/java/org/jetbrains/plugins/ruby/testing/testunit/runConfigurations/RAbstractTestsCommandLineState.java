/*
 * Base command-line state for Ruby test runs; subclasses supply the test framework.
 * createAndAttachConsole builds either a plain console or a test-runner console tied to the
 * process output, then adds the message filters from createConsoleMessageFilters. execute adds
 * restart actions: auto-test toggling and, when the console is a test-runner view, a
 * rerun-failed-tests action bound to that view's properties and results. The class also holds
 * environment variable names, a working-directory helper, an option-detection check and the
 * gem-version argument format.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.testframework.autotest.ToggleAutoTestAction;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.filters.RStackTraceFilter;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyProgramRunner;
import org.jetbrains.plugins.ruby.testing.RubyRerunFailedTestsProvider;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public abstract class RAbstractTestsCommandLineState extends RubyAbstractCommandLineState {
  /**
   * These constants are environment variable names; within this class only addWorkDirParameter
   * writes one of them, ENV_KEY_WORK_DIR.
   */
  @NonNls public static final String ENV_KEY_USE_CONSOLE_RUNNER = "INTELLIJ_IDEA_RUN_CONF_USE_CONSOLE_RUNNER";
  @NonNls public static final String ENV_KEY_FOLDER_PATH = "INTELLIJ_IDEA_RUN_CONF_FOLDER_PATH";
  @NonNls public static final String ENV_KEY_SEARCH_MASK = "INTELLIJ_IDEA_RUN_CONF_SEARCH_MASK";
  @NonNls public static final String ENV_KEY_WORK_DIR = "INTELLIJ_IDEA_RUN_CONF_WORKING_DIR";
  @NonNls public static final String ENV_KEY_RUBY_ARGS_STRING = "INTELLIJ_IDEA_RUN_CONF_RUBY_ARGS";
  @NonNls public static final String ENV_KEY_RUNNER_GEM_REQUIREMENT = "INTELLIJ_IDEA_RUN_CONF_RUNNER_GEM_REQUIREMENT";
  @NonNls public static final String ENV_KEY_IDEA_LAUNCHER_CMDLINE = "INTELLIJ_IDEA_RUN_CONF_LAUNCHER_CMDLINE";
  @NonNls public static final String ENV_KEY_RAILS_VERSION = "INTELLIJ_IDEA_RUN_CONF_RAILS_VERSION";

  protected RAbstractTestsCommandLineState(final AbstractRubyRunConfiguration config, final ExecutionEnvironment environment) {
    super(config, environment, false);
  }

  /**
   * The framework's name labels the test-runner console, and the framework itself selects the
   * rerun action.
   */
  @NotNull
  protected abstract SupportedTestFramework getTestFramework();

  /**
   * Returns null when the provider has no rerun action for this console and framework; execute
   * then adds no rerun action.
   */
  @Nullable
  protected AbstractRerunFailedTestsAction getRerunAction(@NotNull final ExecutionConsole console) {
    return RubyRerunFailedTestsProvider.createAction(console, getTestFramework());
  }

  /**
   * Reads the registry flag; it is false unless the registry key is switched on.
   */
  protected boolean isUsePty() {
    return Registry.is("ruby.test.run.configurations.with.pty");
  }

  @Override
  @NotNull
  public ConsoleView createAndAttachConsole(@NotNull Project project,
                                            @NotNull ProcessHandler processHandler,
                                            @NotNull Executor executor) throws ExecutionException {
    final ConsoleView testRunnerConsole;
    // Subclasses that override shouldAttachTestRunnerConsole to return false get the ordinary
    // console with no test tree.
    if (!shouldAttachTestRunnerConsole()) {
      testRunnerConsole = super.createAndAttachConsole(project, processHandler, executor);
    }
    else {
      final String testFrameworkName = getTestFramework().getFrameworkName();
      final AbstractRubyRunConfiguration runConfiguration = getConfig();
      final SMTRunnerConsoleProperties consoleProperties = createConsoleProperties(project, executor, testFrameworkName, runConfiguration);
      testRunnerConsole = SMTestRunnerConnectionUtil.createAndAttachConsole(testFrameworkName, processHandler, consoleProperties);
    }

    // Both console branches receive the same filters.
    addFiltersToConsole(testRunnerConsole);

    return testRunnerConsole;
  }

  @NotNull
  protected SMTRunnerConsoleProperties createConsoleProperties(@NotNull Project project, @NotNull Executor executor, String testFrameworkName, AbstractRubyRunConfiguration runConfiguration) {
    // The anonymous subclass sends rerun-action creation back to this state, so a subclass
    // override of getRerunAction also applies here.
    final SMTRunnerConsoleProperties consoleProperties = new RubySmtRunnerConsoleProperties(runConfiguration, testFrameworkName, executor) {
      @Nullable
      public AbstractRerunFailedTestsAction createRerunFailedTestsAction(final ConsoleView consoleView) {
        return RAbstractTestsCommandLineState.this.getRerunAction(consoleView);
      }
    };
    // Stack trace links are resolved against the configuration's working directory.
    consoleProperties.addStackTraceFilter(new RStackTraceFilter(project, runConfiguration.getWorkingDirectory()));
    // setIfUndefined keeps any value already set, so jumping to the failure line stays off only by
    // default.
    consoleProperties.setIfUndefined(TestConsoleProperties.OPEN_FAILURE_LINE, false);
    return consoleProperties;
  }

  @NotNull
  public DefaultExecutionResult execute(@NotNull final Executor executor,
                                        @NotNull final ProgramRunner runner,
                                        @NotNull final ProcessHandler processHandler) throws ExecutionException {
    final DefaultExecutionResult executionResult = super.execute(executor, runner, processHandler);
    final ExecutionConsole console = executionResult.getExecutionConsole();

    // Only RubyProgramRunner gets the auto-test toggle at this point.
    if (runner instanceof RubyProgramRunner) {
      executionResult.setRestartActions(new AnAction[]{new ToggleAutoTestAction()});
    }
    AbstractRerunFailedTestsAction rerunFailedTestsAction = getRerunAction(console);
    // When a rerun action exists for a test-runner view, this array replaces the one above. It
    // holds the rerun action followed by the auto-test toggle, whatever the runner is.
    if (console instanceof SMTRunnerConsoleView && rerunFailedTestsAction != null) {
      rerunFailedTestsAction.init(((SMTRunnerConsoleView)console).getProperties());
      // The supplier reads the results viewer when it is called, not when the action is set up.
      rerunFailedTestsAction.setModelProvider(() -> ((SMTRunnerConsoleView)console).getResultsViewer());
      executionResult.setRestartActions(new AnAction[]{rerunFailedTestsAction, new ToggleAutoTestAction()});
    }

    return executionResult;
  }

  protected boolean shouldAttachTestRunnerConsole() {
    return true;
  }

  @Override
  public List<Filter> createConsoleMessageFilters() {
    final AbstractRubyRunConfiguration runConfiguration = getConfig();
    List<Filter> filters = super.createConsoleMessageFilters();
    // Passing null as the custom work dir builds the RStackTraceFilter from the module alone.
    filters.addAll(commonTestsFilters(runConfiguration.getProject(), runConfiguration.getModule(), runConfiguration.getSdk(),
                                      runConfiguration, null));
    // distinct() keeps the first of any filters that are equal under equals(), in their original
    // order.
    return filters.stream().distinct().collect(Collectors.toList());
  }

  private void addFiltersToConsole(ConsoleView testRunnerConsole) {
    // Filters are rebuilt for each console and are not cached.
    List<Filter> filters = createConsoleMessageFilters();
    for (Filter filter : filters) {
      testRunnerConsole.addMessageFilter(filter);
    }
  }

  /**
   * Builds the console filters for the working directory and SDK, then adds a stack trace filter
   * for the module. It is static so it can be used without a command-line state.
   */
  public static List<Filter> commonTestsFilters(@NotNull final Project project,
                                                @Nullable final Module module,
                                                @Nullable Sdk sdk,
                                                @NotNull final AbstractRubyRunConfigurationParams configParams,
                                                @Nullable String customWorkDirForLinksFilter) {
    final List<Filter> filters = new ArrayList<>();

    addConsoleFilters(filters, project, sdk, configParams.getWorkingDirectory());

    filters.add(new RStackTraceFilter(module, customWorkDirForLinksFilter));
    return filters;
  }

  /**
   * A null or empty working directory adds no entry, so any existing value in the map stays.
   */
  protected static void addWorkDirParameter(Map<String, String> envMap, String workingDirectory) {
    if (!StringUtil.isEmpty(workingDirectory)) {
      envMap.put(RAbstractTestsCommandLineState.ENV_KEY_WORK_DIR, workingDirectory);
    }
  }

  /**
   * For example, key "--name" matches "-v --name=foo" through the " --name=" check, and key "-n"
   * matches "-n foo" through the prefix check. The "=" forms are checked only for keys that start
   * with "--".
   */
  protected static boolean containsOptionKey(String data, String optionNameKey) {
    // the key as a separate word, or "--key=value" for long options
    return data.contains(" " + optionNameKey + " ") ||
           data.startsWith(optionNameKey + " ") ||
           data.endsWith(optionNameKey) ||
           ((optionNameKey.startsWith("--")) && (
           data.contains(" " + optionNameKey + "=") || data.startsWith(optionNameKey + "=")));
  }

  /**
   * For example, "1.2.3" becomes "_1.2.3_", the underscore-wrapped form RubyGems executables
   * accept as a first argument to select a gem version.
   */
  protected static String asGemVersionCmdlineArgument(String runnerVersionRequirement) {
    return "_" + runnerVersionRequirement + "_";
  }
}
