// Stand-in for the host platform's com.intellij.execution.process.ProcessTerminatedListener.
package com.intellij.execution.process;

import com.intellij.openapi.project.Project;

/** Reports "Process finished with exit code N" as system output when the process ends. */
public class ProcessTerminatedListener extends ProcessAdapter {
  private final String myMessage;

  private ProcessTerminatedListener(String message) {
    myMessage = message;
  }

  public static void attach(ProcessHandler processHandler) {
    attach(processHandler, null, "\nProcess finished with exit code $EXIT_CODE$\n");
  }

  public static void attach(ProcessHandler processHandler, Project project) {
    attach(processHandler);
  }

  /**
   * The project is ignored in this stub, so the message only goes to the process output; the
   * platform also uses the project to show the message in that project's status bar.
   */
  public static void attach(ProcessHandler processHandler, Project project, String message) {
    processHandler.addProcessListener(new ProcessTerminatedListener(message));
  }

  @Override
  public void processTerminated(ProcessEvent event) {
    event.getProcessHandler().notifyTextAvailable(myMessage.replace("$EXIT_CODE$", String.valueOf(event.getExitCode())),
                                                  ProcessOutputTypes.SYSTEM);
  }
}
