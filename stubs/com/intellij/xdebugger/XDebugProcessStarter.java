// Stand-in for the host platform's com.intellij.xdebugger.XDebugProcessStarter.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;

/** Makes the debug process of a new session. */
public abstract class XDebugProcessStarter {
  public abstract XDebugProcess start(XDebugSession session) throws ExecutionException;
}
