/*
 * Plugs the JRuby compile step into run configurations as a before-run task. createTask builds a
 * task with defaults. configureTask accepts only a Ruby run configuration with a JRuby SDK, then
 * fills the task from the settings dialog. canExecuteTask checks the target path, the SDK and the
 * module. executeTask saves open documents, may empty the target directory, runs the compiler
 * command line as a background task and blocks on a semaphore until it finishes, then shows any
 * exceptions it collected.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc;

import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.icons.AllIcons;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.concurrency.Semaphore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.compiler.JRubyCompilerSettings;
import org.jetbrains.plugins.ruby.ruby.compiler.JRubyCompilerUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyCommandLineExecutionContext;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class JRubyCompileBeforeRunTaskProvider extends BeforeRunTaskProvider<JRubyCompileBeforeRunTask> {

  /**
   * Key that identifies this provider; the task's constructor passes the same key to its base
   * class.
   */
  public static final Key<JRubyCompileBeforeRunTask> ID = Key.create("JRubyCompiler");
  /**
   * Resolved once, when the class loads, from the plugin's message bundle.
   */
  public static final String NAME = RBundle.message("run.configuration.before.run.jruby.compiler.description");

  @Override
  public Key<JRubyCompileBeforeRunTask> getId() {
    return ID;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return AllIcons.Actions.Compile;
  }

  @Override
  public boolean isConfigurable() {
    // Marks the task as editable, so configureTask and its settings dialog can be used on it.
    return true;
  }

  @Override
  @Nullable
  public JRubyCompileBeforeRunTask createTask(@NotNull RunConfiguration runConfiguration) {
    // Every configuration gets a default task here; whether it fits the configuration is checked
    // later, in configureTask and canExecuteTask.
    return new JRubyCompileBeforeRunTask();
  }

  @Override
  public boolean configureTask(@NotNull RunConfiguration runConfiguration, @NotNull JRubyCompileBeforeRunTask task) {
    Project project = runConfiguration.getProject();
    // A configuration that is not a Ruby run configuration is refused first, then one without a
    // JRuby SDK; each case shows an error dialog and returns false.
    if (!(runConfiguration instanceof RubyRunConfiguration)) {
      showAddingTaskErrorMessage(project, RBundle.message("run.configuration.before.run.jruby.compiler.execute.error2"));
      return false;
    }
    else {
      if (!JRubySdkUtil.isJRubySDK(((RubyRunConfiguration)runConfiguration).getSdk())) {
        showAddingTaskErrorMessage(project, RBundle.message("run.configuration.before.run.jruby.compiler.execute.error"));
        return false;
      }
    }
    // Null means the dialog was cancelled or never shown in test or headless mode; the task then
    // stays unchanged.
    JRubyCompilerSettings settings = JRubyCompilerSettingsDialog.showDialog(project, task);
    if (settings == null) {
      return false;
    }
    // Null values from the settings are ignored by the setters, so those fields keep their earlier
    // values.
    task.setTargetPath(settings.getTargetPath());
    task.setOptions(settings.getAdditionalOptions());
    task.setHeapSize(settings.getHeapSize());
    task.setClearTarget(settings.clearTargetDirectory());
    return true;
  }

  @Override
  public boolean canExecuteTask(@NotNull RunConfiguration configuration, @NotNull JRubyCompileBeforeRunTask task) {
    // An empty path is accepted; otherwise the path must be an existing directory, so "" passes
    // and a path naming an existing plain file fails.
    String path = task.getTargetPath();
    File targetPath = new File(path);
    if (!(configuration instanceof RubyRunConfiguration) ||
        !(StringUtil.isEmpty(path) ||  targetPath.exists() && targetPath.isDirectory())) {
      return false;
    }

    Sdk sdk = ((RubyRunConfiguration)configuration).getSdk();
    Module module = getModule(configuration);
    // A module is required because executeTask asserts it and needs it to find the runner.
    return JRubySdkUtil.isJRubySDK(sdk) && module != null;
  }

  @Override
  public boolean executeTask(@NotNull DataContext context, @NotNull RunConfiguration configuration, @NotNull ExecutionEnvironment env, @NotNull final JRubyCompileBeforeRunTask task) {

    // Saves editor documents on the UI thread and waits, so the compiler reads the current text
    // from disk.
    Runnable runnable = () -> FileDocumentManager.getInstance().saveAllDocuments();
    ApplicationManager.getApplication().invokeAndWait(runnable, ModalityState.NON_MODAL);

    final RubyRunConfiguration rConfig = (RubyRunConfiguration)configuration;
    final Project project = rConfig.getProject();
    final Sdk sdk = rConfig.getSdk();
    final Module module = getModule(rConfig);

    // These assertions hold only if canExecuteTask passed first, since that method checks both the
    // SDK and the module.
    assert sdk != null : "Sdk cannot be null here";
    assert module != null : "Module cannot be null here";

    // The SDK is checked again, and a failure here is reported as an error notification instead of
    // a dialog.
    if (!JRubySdkUtil.isJRubySDK(sdk)) {
      Notifications.Bus.notify(new Notification("jruby.compiler",
                                                RBundle.message("run.configuration.before.run.jruby.compiler.execute.error.title"),
                                                RBundle.message("run.configuration.before.run.jruby.compiler.execute.error"),
                                                NotificationType.ERROR));
      return false;
    }

    final RubyRunner runner = RunnerUtil.getRunner(sdk, module);
    final RubyCommandLine commandLine = JRubyCompilerUtil.createJRubyCompilerCommandLine(runner, rConfig, task);
    // Filled on the background thread and read on this thread only after waitFor returns.
    final List<Exception> exceptions = new ArrayList<>();
    // Taken (down) on the UI thread before the background task starts and released (up) in its
    // finally block, so waitFor blocks the caller until the compile has finished.
    final Semaphore targetDone = new Semaphore();
    try {
      // The target directory is emptied on the calling thread before the compiler starts.
      if (task.clearTargetDirectory())
        clearDirectory(task.getTargetPath());
      // invokeAndWait returns once the task has been handed to ProgressManager, which may be
      // before the compile has finished; that is why the semaphore is needed.
      SwingUtilities.invokeAndWait(() -> {
        targetDone.down();
        Task.Backgroundable t = new Task.Backgroundable(project,
                                                        RBundle.message("run.configuration.before.run.jruby.compiler.execute.title"),
                                                        true) {
          @Override
          public void run(@NotNull final ProgressIndicator indicator) {
            try {
              final String title = RBundle.message("run.configuration.before.run.jruby.compiler.execute.title");
              final String title2 = RBundle.message("run.configuration.before.run.jruby.compiler.execute.title2");
              // SameThreadMode runs the process on the background thread itself, so its full
              // output is available when execute returns.
              final ProcessOutput output = runner.execute(RubyCommandLineExecutionContext.create(commandLine, project, new ExecutionModes.SameThreadMode(false, title, -1)));
              assert output != null;
              // The output window opens only when checkErrors finds a failure.
              if (checkErrors(output)) {
                ExecutionHelper.showOutput(project, output, title2, null, true);
              }
            }
            catch (ExecutionException e) {
              exceptions.add(e);
            }
            finally {
              // Raised on every path so waitFor cannot block forever.
              targetDone.up();
            }
          }
        };
        ProgressManager.getInstance().run(t);
      });
    }
    catch (Exception e) {
      // If posting to the UI thread throws, the method returns false without waiting on the
      // semaphore.
      return false;
    }
    targetDone.waitFor();
    // Exceptions are shown, but the method still returns true, so neither they nor compile errors
    // stop the run.
    if (!exceptions.isEmpty()) {
      ExecutionHelper.showExceptions(project, exceptions, new ArrayList<>(), RBundle.message("run.configuration.before.run.jruby.compiler.execute.error.title"), null);
    }
    return true;
  }

  private static void showAddingTaskErrorMessage(final Project project, final String message) {
    Messages.showErrorDialog(project, message, RBundle.message("run.configuration.before.run.jruby.compiler.execute.error.title2"));
  }

  @Nullable
  private static Module getModule(@NotNull final RunConfiguration runConfiguration) {
    // Configurations that are not module-based give null, which makes canExecuteTask return false.
    final RunConfigurationModule runConfigurationModule =
      runConfiguration instanceof ModuleBasedConfiguration
      ? ((ModuleBasedConfiguration)runConfiguration).getConfigurationModule()
      : null;
    return runConfigurationModule != null ? runConfigurationModule.getModule() : null;
  }

  private static boolean checkErrors(final ProcessOutput output) {
    // Any stderr text counts as failure, so warnings on stderr also open the output window; so
    // does "Compilation FAILED" anywhere in stdout.
    return !output.getStderr().isEmpty() || output.getStdout().contains("Compilation FAILED");
  }

  private static void clearDirectory(String path) {
    File file = new File(path);
    // A missing path or a plain file is left alone.
    if (!file.exists() || !file.isDirectory())
      return;

    File[] files = file.listFiles();
    if (files == null)
      return;

    boolean success = true;
    // Each top-level entry is deleted with FileUtil.delete, while the directory itself is kept.
    for (File f : files) {
      success &= FileUtil.delete(f);
    }
  }
}
