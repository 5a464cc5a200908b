// Stand-in for the host platform's com.intellij.execution.process.CapturingProcessRunner.
package com.intellij.execution.process;

import com.intellij.openapi.progress.ProgressIndicator;

/** Starts a process handler, collects its output and waits for the end. */
public class CapturingProcessRunner {
  private final ProcessOutput myOutput = new ProcessOutput();
  private final ProcessHandler myProcessHandler;

  public CapturingProcessRunner(ProcessHandler processHandler) {
    myProcessHandler = processHandler;
    processHandler.addProcessListener(new CapturingProcessAdapter(myOutput));
  }

  public ProcessOutput runProcess() {
    myProcessHandler.startNotify();
    myProcessHandler.waitFor();
    return myOutput;
  }

  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    if (timeoutInMilliseconds <= 0) return runProcess();
    myProcessHandler.startNotify();
    if (!myProcessHandler.waitFor(timeoutInMilliseconds)) {
      myOutput.setTimeout();
      myProcessHandler.destroyProcess();
      myProcessHandler.waitFor(1000);
    }
    return myOutput;
  }

  /** Runs to the end; the indicator is not polled in this stand-in, which has no cancel button. */
  public ProcessOutput runProcess(ProgressIndicator indicator) {
    return runProcess();
  }
}
