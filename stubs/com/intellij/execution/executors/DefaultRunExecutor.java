// Stand-in for the host platform's com.intellij.execution.executors.DefaultRunExecutor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

/** The plain Run executor. */
public class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = "Run";
  private static final DefaultRunExecutor ourInstance = new DefaultRunExecutor();

  public static Executor getRunExecutorInstance() {
    return ourInstance;
  }

  @Override
  public String getId() {
    return EXECUTOR_ID;
  }

  @Override
  public String getActionName() {
    return "Run";
  }
}
