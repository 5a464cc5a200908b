// Stand-in for the Java debugger's com.intellij.debugger.ui.breakpoints.LineBreakpoint.
package com.intellij.debugger.ui.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpoint;

/** A line breakpoint of the Java debugger. */
public class LineBreakpoint extends Breakpoint {
  protected LineBreakpoint(Project project, XBreakpoint<?> xBreakpoint) {
    super(project, xBreakpoint);
  }

  public static LineBreakpoint create(Project project, XBreakpoint<?> xBreakpoint) {
    return new LineBreakpoint(project, xBreakpoint);
  }
}
