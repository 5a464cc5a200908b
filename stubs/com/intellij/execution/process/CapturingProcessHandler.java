// Stand-in for the host platform's com.intellij.execution.process.CapturingProcessHandler.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.nio.charset.Charset;

/** Runs a process to its end and gives what it wrote. */
public class CapturingProcessHandler extends OSProcessHandler {
  private final CapturingProcessRunner myRunner;

  public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
    myRunner = new CapturingProcessRunner(this);
  }

  public CapturingProcessHandler(Process process, Charset charset, String commandLine) {
    super(process, commandLine, charset);
    myRunner = new CapturingProcessRunner(this);
  }

  public ProcessOutput runProcess() {
    return myRunner.runProcess();
  }

  /** Waits at most the timeout (ms) and destroys the process after it. */
  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    return myRunner.runProcess(timeoutInMilliseconds);
  }
}
