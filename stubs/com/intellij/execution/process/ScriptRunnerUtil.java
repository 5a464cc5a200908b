// Stand-in for the host platform's com.intellij.execution.process.ScriptRunnerUtil.
package com.intellij.execution.process;

/** Stops script processes. */
public final class ScriptRunnerUtil {
  private ScriptRunnerUtil() {
  }

  /** Asks the process to stop, waits up to the timeout (ms), then kills it; the command line is only for messages. */
  public static void terminateProcessHandler(ProcessHandler processHandler, long millisTimeout, String commandLine) {
    if (processHandler.isProcessTerminated()) return;
    processHandler.destroyProcess();
    if (!processHandler.waitFor(millisTimeout) && processHandler instanceof BaseProcessHandler) {
      ((BaseProcessHandler<?>)processHandler).getProcess().destroyForcibly();
    }
  }
}
