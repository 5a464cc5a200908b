// Stand-in for the host platform's com.intellij.execution.executors.DefaultDebugExecutor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

/** The Debug executor. */
public class DefaultDebugExecutor extends Executor {
  public static final String EXECUTOR_ID = "Debug";
  private static final DefaultDebugExecutor ourInstance = new DefaultDebugExecutor();

  public static Executor getDebugExecutorInstance() {
    return ourInstance;
  }

  @Override
  public String getId() {
    return EXECUTOR_ID;
  }

  @Override
  public String getActionName() {
    return "Debug";
  }
}
