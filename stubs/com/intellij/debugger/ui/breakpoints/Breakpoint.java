// Stand-in for the Java debugger's com.intellij.debugger.ui.breakpoints.Breakpoint.
package com.intellij.debugger.ui.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpoint;

/** A breakpoint as the Java debugger sets it in the VM. */
public abstract class Breakpoint {
  protected final Project myProject;
  protected final XBreakpoint<?> myXBreakpoint;

  protected Breakpoint(Project project, XBreakpoint<?> xBreakpoint) {
    myProject = project;
    myXBreakpoint = xBreakpoint;
  }

  public Project getProject() {
    return myProject;
  }
}
