package org.jetbrains.plugins.ruby.tasks.rake;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.util.ExecUtil;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.util.Computable;
import com.intellij.util.Consumer;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.ArrayUtilRt;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfigurationType;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeActionPanel;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * Rake of a module: where its Rakefile lies, its tasks (read by running "rake -T -A"), and the calls that define
 * tasks in a Rakefile.
 */
public class RakeUtil extends RakeUtilBase {
  private static final Logger LOG = Logger.getInstance(RakeUtil.class);
  private static final String RAKE_GEM = "rake";
  /** A line of "rake -T -A": "rake db:migrate   # Migrate the database". */
  private static final Pattern TASK_LINE = Pattern.compile("^rake\\s+(\\S+)(?:[^#]*#\\s*(.*))?$");
  /** The names that rake takes as a folder's Rakefile. */
  static final String[] RAKE_FILE_NAMES = {RAKE_FILE, "rakefile", "Rakefile.rb", "rakefile.rb"};

  private RakeUtil() {
  }

  /**
   * @return the folder rake runs in: the Rails application's home, else the first content root holding a Rakefile
   */
  @Nullable
  public static VirtualFile getRakeHomeDir(@Nullable Module module) {
    if (module == null) return null;
    VirtualFile railsHome = RailsFacetUtil.getRailsAppHomeDir(module);
    // The Rails application's home is used even when it holds no Rakefile.
    if (railsHome != null) return railsHome;
    // Returns the folder of the first Rakefile in the order getRakeFiles gives.
    for (VirtualFile rakefile : getRakeFiles(module)) {
      return rakefile.getParent();
    }
    return null;
  }

  /**
   * True only for a folder holding a file under one of the Rakefile names. Null, or a plain file,
   * gives false.
   */
  public static boolean rakeFileExists(@Nullable VirtualFile dir) {
    if (dir == null || !dir.isDirectory()) return false;
    for (String name : RAKE_FILE_NAMES) {
      VirtualFile child = dir.findChild(name);
      // A folder carrying a Rakefile name does not count.
      if (child != null && !child.isDirectory()) return true;
    }
    return false;
  }

  public static boolean isRakeTaskCall(@Nullable RPossibleCall call) {
    // Compares the call's command with the short name. A null call never matches.
    return call != null && RAKE_TASK_CLOSURE_SHORT_NAME.equals(call.getCommand());
  }

  public static boolean isRakeNamespaceCall(@Nullable RPossibleCall call) {
    return call != null && RAKE_NAMESPACE_CLOSURE_SHORT_NAME.equals(call.getCommand());
  }

  public static boolean isRakeTaskDescriptionCall(@Nullable RPossibleCall call) {
    return call != null && RAKE_TASK_DESCRIPTION_SHORT_NAME.equals(call.getCommand());
  }

  /**
   * @return the test framework whose tests the task runs ("spec..." RSpec, "test..." test/unit, "cucumber..."/"features"
   * Cucumber), or null
   */
  @Nullable
  public static SupportedTestFramework taskRequiresTest(@Nullable String taskFullCommand) {
    if (taskFullCommand == null) return null;
    // Only the text before the first colon is compared. "cucumber:wip" and "cucumber" both give
    // Cucumber, and a name with no colon is compared whole.
    String first = taskFullCommand.split(":", 2)[0];
    if (first.equals(TASKS_SPEC_FULLCMD)) return SupportedTestFramework.RSPEC;
    if (first.equals(TASKS_TEST_FULLCMD)) return SupportedTestFramework.TEST_UNIT;
    if (first.equals("cucumber") || first.equals("features")) return SupportedTestFramework.CUCUMBER;
    return null;
  }

  /**
   * @return a saved rake run configuration of the module for the task, or null
   */
  @Nullable
  public static RunnerAndConfigurationSettings findExistingRakeRunConfFor(@NotNull Module module, @NotNull String taskFullCommand) {
    RunManager runManager = RunManager.getInstance(module.getProject());
    for (RunnerAndConfigurationSettings settings : runManager.getConfigurationSettingsList(RakeRunConfigurationType.getInstance())) {
      RunConfiguration configuration = settings.getConfiguration();
      // Only the module and the task name are compared. The first match in the run manager's list
      // wins.
      if (configuration instanceof RakeRunConfiguration
          && module.equals(((RakeRunConfiguration)configuration).getModule())
          && taskFullCommand.equals(((RakeRunConfiguration)configuration).getTaskName())) {
        return settings;
      }
    }
    return null;
  }

  /**
   * Runs the task through the module's saved rake run configuration for it, or else through a new
   * temporary one; the panel's choices, when given, are applied first.
   */
  public static void runRakeTask(@NotNull String taskFullCommand, @NotNull Module module, @Nullable RakeActionPanel panel) {
    RunManager runManager = RunManager.getInstance(module.getProject());
    // Looked up before the read action. A task with no saved configuration gets a new temporary
    // one.
    RunnerAndConfigurationSettings existing = findExistingRakeRunConfFor(module, taskFullCommand);
    // The cast selects the Runnable overload of runReadAction.
    ApplicationManager.getApplication().runReadAction((Runnable)() -> {
      RunnerAndConfigurationSettings settings = existing;
      if (settings == null) {
        settings = RakeRunConfigurationType.getInstance().getRakeFactory()
          .createConfigurationSettings(module, taskFullCommand, ArrayUtilRt.EMPTY_STRING_ARRAY, Collections.emptyMap());
        runManager.setTemporaryConfiguration(settings);
      }
      // The panel is applied to a saved configuration too, so its choices change the stored
      // configuration.
      applyChangesFromRakePanel(panel, settings);
      RunConfigurationUtil.executeConfiguration(runManager, settings, null);
    });
  }

  /**
   * Puts the choices of the panel into the settings' run configuration; a null panel changes
   * nothing.
   */
  public static void applyChangesFromRakePanel(@Nullable RakeActionPanel panel, @NotNull RunnerAndConfigurationSettings settings) {
    RunConfiguration configuration = settings.getConfiguration();
    // Only Ruby run configurations take the panel's choices. Any other configuration runs
    // unchanged.
    if (panel != null && configuration instanceof AbstractRubyRunConfiguration) {
      panel.applyTo((AbstractRubyRunConfiguration)configuration);
    }
  }

  /**
   * @return "bin/rake" if the application has that binstub, else "rake"
   */
  @NotNull
  public static String getRakeExecutable(@Nullable Module module) {
    VirtualFile home = getRakeHomeDir(module);
    VirtualFile binstub = home != null ? home.findFileByRelativePath("bin/rake") : null;
    // The binstub counts only as a file under the rake home, so a folder at bin/rake is ignored.
    return binstub != null && !binstub.isDirectory() ? "bin/rake" : RAKE_GEM;
  }

  /**
   * @return the path of the rake script of the rake gem that the module (or the SDK) has, or null if it has none
   */
  @Nullable
  public static String getRakeGemExecutableScriptPath(@Nullable Module module, @NotNull Sdk sdk) {
    GemInfo rake = GemSearchUtil.findGem(module, sdk, RAKE_GEM);
    VirtualFile gemDir = rake != null ? rake.getFile() : null;
    if (gemDir != null) {
      // exe/rake is tried before bin/rake, so a gem with both uses exe/rake.
      for (String relative : new String[]{"exe/rake", "bin/rake"}) {
        VirtualFile script = gemDir.findFileByRelativePath(relative);
        if (script != null && !script.isDirectory()) return script.getPath();
      }
    }
    return null;
  }

  /**
   * Reads the module's rake tasks into the cache: the saved tree unless forceRegenerate or none is saved, else what
   * "rake -T -A" prints, which is then saved. Rake runs off the event thread.
   */
  public static void loadRakeTasksTree(boolean forceRegenerate, @NotNull Module module, @Nullable Sdk sdk,
                                       @NotNull RakeTaskModuleCache cache) {
    VirtualFile home = getRakeHomeDir(module);
    RakeTasksExternalizer externalizer = new RakeTasksExternalizer();
    // Without a home, an SDK with a home path or a Rakefile, rake is not run. The saved tree, if
    // any, is still used, even when forceRegenerate is set.
    if (home == null || sdk == null || sdk.getHomePath() == null || !rakeFileExists(home)) {
      cache.setRakeTasks(home != null ? externalizer.loadRakeTasksTree(home.getPath()) : null);
      return;
    }
    String homePath = home.getPath();
    if (!forceRegenerate) {
      RakeTask saved = externalizer.loadRakeTasksTree(homePath);
      if (saved != null) {
        cache.setRakeTasks(saved);
        return;
      }
    }
    String script = getRakeGemExecutableScriptPath(module, sdk);
    // Non-null here, because the check above returned early otherwise.
    String interpreter = sdk.getHomePath();
    // The cache is marked as loading before rake starts. The result arrives later on the event
    // thread.
    cache.setLoadingTasks(true);
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      RakeTask root = runRakeTasksListing(module, interpreter, script, homePath);
      // Only a successful listing is saved, so the previous file stays after a failure. The cache
      // still gets null.
      if (root != null) externalizer.saveRakeTasksTree(homePath, root);
      ApplicationManager.getApplication().invokeLater(() -> {
        // Skipped if the module was disposed while rake ran.
        if (!module.isDisposed()) cache.setRakeTasks(root);
      });
    });
  }

  /**
   * @return the tasks that "rake -T -A" lists, or null if it fails; what it writes to stderr is shown
   */
  @Nullable
  private static RakeTask runRakeTasksListing(@NotNull Module module, @NotNull String interpreter, @Nullable String rakeScript,
                                              @NotNull String homePath) {
    List<String> command = new ArrayList<>();
    command.add(interpreter);
    if (rakeScript != null) {
      command.add(rakeScript);
    } else {
      // Without the gem's script, ruby -S looks up rake on the PATH, giving e.g. ruby -S rake -T
      // -A.
      command.add("-S");
      command.add(RAKE_GEM);
    }
    command.add("-T");
    // -A also lists tasks that have no description.
    command.add("-A");
    try {
      ProcessOutput output = ExecUtil.execAndGetOutput(new GeneralCommandLine(command).withWorkDirectory(homePath));
      // Stderr is reported even when rake exits with 0. A non-zero exit code gives null.
      RunnerUtil.reportErrorsIfNeeded(module.getProject(), "Errors", String.join(" ", command), output.getStderr());
      return output.getExitCode() == 0 ? parseTasks(output.getStdoutLines()) : null;
    }
    catch (ExecutionException e) {
      LOG.warn("Cannot list the rake tasks of " + homePath, e);
      return null;
    }
  }

  /**
   * @return the tree of the tasks that the lines of "rake -T -A" name
   */
  @NotNull
  static RakeTask parseTasks(@NotNull List<String> lines) {
    RakeTask root = RakeTask.createRoot();
    for (String line : lines) {
      // Lines are trimmed first, and any line that doesn't match is skipped. "rake db:migrate   #
      // Migrate the database" gives db:migrate with "Migrate the database". "rake build" gives
      // build with no description.
      Matcher matcher = TASK_LINE.matcher(line.trim());
      if (!matcher.matches()) continue;
      String description = matcher.group(2);
      // A description that is empty after the # becomes null.
      RakeTask.addTask(root, matcher.group(1), description != null && !description.trim().isEmpty() ? description.trim() : null);
    }
    return root;
  }

  /**
   * Runs the task through a new temporary rake run configuration named by the title provider: the
   * mutator changes its settings first, and the processor gets the run's content once it starts.
   */
  public static void runRakeTask(@NotNull String taskFullCommand,
                                 @NotNull Module module,
                                 @Nullable RakeActionPanel panel,
                                 @Nullable Consumer<RunnerAndConfigurationSettings> settingsMutator,
                                 @Nullable Consumer<RunContentDescriptor> runContentProcessor,
                                 @Nullable Computable<String> consoleTitleProvider) {
    RunManager runManager = RunManager.getInstance(module.getProject());
    RunnerAndConfigurationSettings settings = RakeRunConfigurationType.getInstance().getRakeFactory()
      .createConfigurationSettings(module, taskFullCommand, ArrayUtilRt.EMPTY_STRING_ARRAY, Collections.emptyMap());
    if (consoleTitleProvider != null) {
      // The title is set before the panel and the mutator run, so the mutator can still rename it.
      settings.setName(consoleTitleProvider.compute());
    }
    applyChangesFromRakePanel(panel, settings);
    if (settingsMutator != null) {
      settingsMutator.consume(settings);
    }
    // A new temporary configuration is created and selected on every call. Saved ones are never
    // reused here.
    runManager.setTemporaryConfiguration(settings);
    runManager.setSelectedConfiguration(settings);
    try {
      ExecutionEnvironment environment = ExecutionEnvironmentBuilder.create(DefaultRunExecutor.getRunExecutorInstance(), settings).build();
      if (runContentProcessor != null) {
        environment.setCallback(runContentProcessor::consume);
      }
      environment.getRunner().execute(environment);
    }
    catch (ExecutionException e) {
      // A failed start is only logged, and the caller is not told.
      LOG.warn("Cannot run " + settings.getName() + ": " + e.getMessage());
    }
  }
}
