// Stand-in for the host platform's com.intellij.execution.Executor.
package com.intellij.execution;

import javax.swing.Icon;

/** A way of running a configuration: plain run, debug, coverage, profile. */
public abstract class Executor {
  public abstract String getId();

  public abstract String getActionName();

  public String getToolWindowId() {
    return getId();
  }

  public Icon getIcon() {
    return null;
  }

  public String getDescription() {
    return getActionName();
  }

  @Override
  public String toString() {
    return getId();
  }
}
