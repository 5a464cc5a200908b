// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XBreakpointProperties.
package com.intellij.xdebugger.breakpoints;

/** The settings a breakpoint type keeps for each breakpoint; its state is saved and loaded. */
public abstract class XBreakpointProperties<T> {
  public abstract T getState();

  public abstract void loadState(T state);
}
