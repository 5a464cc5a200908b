// Stand-in for the host platform's com.intellij.ide.actions.runAnything.RunAnythingUtil.
package com.intellij.ide.actions.runAnything;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

/** Helpers of "run anything". */
public final class RunAnythingUtil {
  private RunAnythingUtil() {
  }

  /** The project of the context; "run anything" always runs in one. */
  public static Project fetchProject(DataContext dataContext) {
    Project project = dataContext.getData(CommonDataKeys.PROJECT);
    if (project == null) throw new IllegalStateException("No project in the run anything context");
    return project;
  }
}
