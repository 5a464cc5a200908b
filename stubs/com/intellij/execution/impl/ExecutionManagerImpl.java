// Stand-in for the host platform's com.intellij.execution.impl.ExecutionManagerImpl.
package com.intellij.execution.impl;

import com.intellij.execution.process.ProcessHandler;

/** Stops runs. */
public final class ExecutionManagerImpl {
  private ExecutionManagerImpl() {
  }

  public static void stopProcess(ProcessHandler processHandler) {
    if (processHandler == null || processHandler.isProcessTerminated()) return;
    if (processHandler.detachIsDefault()) processHandler.detachProcess();
    else processHandler.destroyProcess();
  }
}
