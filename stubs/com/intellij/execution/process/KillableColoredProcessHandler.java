// Stand-in for the host platform's com.intellij.execution.process.KillableColoredProcessHandler.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.nio.charset.Charset;

/** A coloured process handler that first asks the process to stop and kills it when that is not enough. */
public class KillableColoredProcessHandler extends ColoredProcessHandler {
  private boolean myShouldKillProcessSoftly = true;

  public KillableColoredProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  /**
   * withMediator is ignored in this stub; the platform uses it on Windows so the process can be
   * stopped softly.
   */
  public KillableColoredProcessHandler(GeneralCommandLine commandLine, boolean withMediator) throws ExecutionException {
    super(commandLine);
  }

  public KillableColoredProcessHandler(Process process, String commandLine) {
    super(process, commandLine);
  }

  public KillableColoredProcessHandler(Process process, String commandLine, Charset charset) {
    super(process, commandLine, charset);
  }

  public boolean shouldKillProcessSoftly() {
    return myShouldKillProcessSoftly;
  }

  public void setShouldKillProcessSoftly(boolean softly) {
    myShouldKillProcessSoftly = softly;
  }

  /** Windows only: a soft kill through WinP; no such library here, so the ordinary soft kill is used. */
  public void setShouldKillProcessSoftlyWithWinP(boolean softly) {
    setShouldKillProcessSoftly(softly);
  }

  protected boolean shouldDestroyProcessRecursively() {
    return true;
  }

  /** Asks the process (SIGTERM on Unix) to stop; true when the request could be made. */
  protected boolean destroyProcessGracefully() {
    if (!myProcess.isAlive()) return true;
    if (shouldDestroyProcessRecursively()) myProcess.descendants().forEach(ProcessHandle::destroy);
    myProcess.destroy();
    return true;
  }

  public void killProcess() {
    if (shouldDestroyProcessRecursively()) myProcess.descendants().forEach(ProcessHandle::destroyForcibly);
    myProcess.destroyForcibly();
  }

  @Override
  protected void doDestroyProcess() {
    if (!shouldKillProcessSoftly() || !destroyProcessGracefully()) killProcess();
  }
}
