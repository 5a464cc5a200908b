// Stand-in for the coverage plug-in: com.intellij.coverage.CoverageExecutor.
package com.intellij.coverage;

import com.intellij.execution.Executor;

/** The Run with Coverage executor. */
public class CoverageExecutor extends Executor {
  public static final String EXECUTOR_ID = "Coverage";
  private static final CoverageExecutor ourInstance = new CoverageExecutor();

  public static Executor getInstance() {
    return ourInstance;
  }

  @Override
  public String getId() {
    return EXECUTOR_ID;
  }

  @Override
  public String getActionName() {
    return "Run with Coverage";
  }
}
