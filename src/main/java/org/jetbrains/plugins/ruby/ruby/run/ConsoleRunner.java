/*
 * Starts an external command in a run console tab. A command line is built from the arguments
 * provider, optionally adjusted, and optionally wrapped in sudo. It is then attached to a process
 * handler and to a RunContentExecutor set up with the title, filters and descriptor factory, and
 * run. The launch mode decides the threading: background mode builds everything on a pooled thread
 * and posts executor.run to the event thread, while current-thread mode does it all synchronously.
 * Failures while building or starting are logged and shown as an error under the console title.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunContentExecutor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a command given by an arguments provider in a console tab, with output filters.
 */
public final class ConsoleRunner {
  private static final Logger LOG = Logger.getInstance(ConsoleRunner.class);

  /** How the process is started: in a background task, or right away on the caller's thread. */
  public enum ProcessLaunchMode {
    /**
     * Builds and starts the process on a pooled thread, then runs the executor later on the
     * application's event thread.
     */
    BACKGROUND_TASK_WITH_PROGRESS,
    /**
     * Everything happens synchronously on the caller's thread.
     */
    CURRENT_THREAD
  }

  private ConsoleRunner() {
  }

  /**
   * Builds the command line from the provider (its arguments, environment and the working
   * directory), lets the preprocessor adjust it and runs it, through sudo when sudoNeeded, in a
   * console titled consoleTitle.
   */
  public static void run(@NotNull final Project project,
                         @Nullable final Module module,
                         @Nullable final CmdlinePreprocessor cmdlinePreprocessor,
                         @Nullable final ProcessListener processListener,
                         @Nullable final Filter[] consoleFilters,
                         @Nullable final AnAction[] userActions,
                         @NotNull final ProcessLaunchMode processLaunchMode,
                         @NotNull final String consoleTitle,
                         @Nullable final String workingDir,
                         @NotNull final RubyCommandLineArgumentsProvider provider,
                         @Nullable final RunContentDescriptorFactory descFactory,
                         final boolean sudoNeeded) {
    // All setup lives in one runnable, so the same steps serve both launch modes.
    final Runnable start = () -> {
      try {
        final GeneralCommandLine commandLine = createCommandLine(workingDir, provider);
        // The preprocessor sees the command line before sudo wrapping, so its changes are part of
        // what sudo runs.
        if (cmdlinePreprocessor != null) cmdlinePreprocessor.preprocess(commandLine);
        // With sudo, the command is wrapped by the platform's sudo helper, which shows the prompt
        // text; this wrapping can throw IOException.
        final OSProcessHandler handler = new OSProcessHandler(sudoNeeded
                                                              ? ExecUtil.sudoCommand(commandLine, "Please enter your password to make changes in system packages: ")
                                                              : commandLine);
        // The listener is attached before the executor runs, so it sees the process from its
        // start.
        if (processListener != null) handler.addProcessListener(processListener);
        final RunContentExecutor executor = new RunContentExecutor(project, handler).withTitle(consoleTitle);
        if (consoleFilters != null) {
          for (Filter filter : consoleFilters) executor.withFilter(filter);
        }
        // The factory gets the executor after its title and filters are set.
        if (descFactory != null) descFactory.configure(executor);
        if (processLaunchMode == ProcessLaunchMode.BACKGROUND_TASK_WITH_PROGRESS) {
          // In background mode, the console is run via invokeLater on the event dispatch thread,
          // while process setup stays on the pooled thread.
          ApplicationManager.getApplication().invokeLater(executor::run);
        }
        else {
          executor.run();
        }
      }
      catch (ExecutionException | IOException e) {
        // The exception is logged at info level and reported to the user, and it does not
        // propagate, so callers of run get no failure signal.
        LOG.info(e);
        RunnerUtil.showErrorMessage(project, consoleTitle, e);
      }
    };
    if (processLaunchMode == ProcessLaunchMode.BACKGROUND_TASK_WITH_PROGRESS) {
      // In this mode run returns at once, and errors surface only through the error message.
      ApplicationManager.getApplication().executeOnPooledThread(start);
    }
    else {
      start.run();
    }
  }

  @NotNull
  static GeneralCommandLine createCommandLine(@Nullable final String workingDir, @NotNull final RubyCommandLineArgumentsProvider provider)
    throws ExecutionException {
    final String[] args = provider.getArguments();
    // A null or empty argument array is rejected with ExecutionException, which run turns into an
    // error message.
    if (args == null || args.length == 0) throw new ExecutionException("Nothing to run");
    final GeneralCommandLine commandLine = new GeneralCommandLine(Arrays.asList(args));
    if (workingDir != null) commandLine.withWorkDirectory(workingDir);
    // The provider decides whether the parent environment is inherited; its additional variables
    // are added on top when present.
    commandLine.withPassParentEnvironment(provider.passParentEnvs());
    final Map<String, String> envs = provider.getAdditionalEnvs();
    if (envs != null) commandLine.withEnvironment(envs);
    return commandLine;
  }

  /** Starts a console command again: as it was, or under sudo; the argument given to the run is whether sudo is needed. */
  public static class RerunAction {
    /**
     * Receives true for a rerun under sudo and false for a plain rerun.
     */
    @NotNull private final java.util.function.Consumer<Boolean> myRun;

    public RerunAction(@NotNull final java.util.function.Consumer<Boolean> run) {
      myRun = run;
    }

    public void perform() {
      myRun.accept(false);
    }

    public void runWithSudo() {
      myRun.accept(true);
    }
  }
}
