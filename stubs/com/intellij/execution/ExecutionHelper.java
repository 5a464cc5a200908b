// Stand-in for the host platform's com.intellij.execution.ExecutionHelper.
package com.intellij.execution;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** Waits for external processes as their execution mode says, and reports their results. */
public final class ExecutionHelper {
  private ExecutionHelper() {
  }

  /** Waits for a started process (its notifications started) as the mode says; destroys it on timeout or cancel. */
  public static void executeExternalProcess(Project project, ProcessHandler processHandler, ExecutionMode mode,
                                            GeneralCommandLine commandLine) {
    executeExternalProcess(project, processHandler, mode, commandLine.getCommandLineString());
  }

  public static void executeExternalProcess(Project project, ProcessHandler processHandler, ExecutionMode mode, String commandLine) {
    if (mode.inBackGround()) return;
    int timeout = mode.getTimeout();
    long deadline = timeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
    while (!processHandler.waitFor(100)) {
      if (mode.getShouldCancelFun() != null && mode.getShouldCancelFun().getAsBoolean()) {
        processHandler.destroyProcess();
        processHandler.waitFor(1000);
        return;
      }
      if (System.currentTimeMillis() > deadline) {
        mode.onTimeout(processHandler, commandLine, new ProcessOutput(), new Throwable());
        processHandler.destroyProcess();
        processHandler.waitFor(1000);
        return;
      }
    }
  }

  /**
   * In this stub the title and output are printed to the standard streams and the file and
   * activateWindow arguments are ignored, whereas the platform shows the output in a window of the
   * IDE.
   */
  public static void showOutput(Project project, ProcessOutput output, String title, VirtualFile file, boolean activateWindow) {
    System.out.println("== " + title);
    if (!output.getStdout().isEmpty()) System.out.println(output.getStdout());
    if (!output.getStderr().isEmpty()) System.err.println(output.getStderr());
  }

  public static void showErrors(Project project, List<? extends Exception> errors, String title, VirtualFile file) {
    showExceptions(project, errors, new ArrayList<Exception>(), title, file);
  }

  /**
   * In this stub the messages are printed to standard error and the file is ignored, whereas the
   * platform lists errors and warnings in a messages tool window of the IDE.
   */
  public static void showExceptions(Project project, List<? extends Exception> errors, List<? extends Exception> warnings,
                                    String title, VirtualFile file) {
    System.err.println("== " + title);
    for (Exception error : errors) System.err.println("error: " + error.getMessage());
    for (Exception warning : warnings) System.err.println("warning: " + warning.getMessage());
  }

  /** The run contents of the project whose process is alive and that the filter accepts. */
  public static Collection<RunContentDescriptor> findRunningConsole(Project project, Predicate<RunContentDescriptor> filter) {
    List<RunContentDescriptor> result = new ArrayList<>();
    for (RunContentDescriptor descriptor : RunContentManager.getInstance(project).getAllDescriptors()) {
      ProcessHandler handler = descriptor.getProcessHandler();
      if (handler != null && !handler.isProcessTerminated() && filter.test(descriptor)) result.add(descriptor);
    }
    return result;
  }
}
