// Stand-in for the host platform's com.intellij.xdebugger.frame.XSuspendContext.
package com.intellij.xdebugger.frame;

/** What the paused program looks like: its threads' stacks, one of them active. */
public abstract class XSuspendContext {
  public XExecutionStack getActiveExecutionStack() {
    return null;
  }

  public XExecutionStack[] getExecutionStacks() {
    // Gives the active stack here; the platform's default gives no stacks.
    XExecutionStack active = getActiveExecutionStack();
    return active == null ? XExecutionStack.EMPTY_ARRAY : new XExecutionStack[]{active};
  }
}
