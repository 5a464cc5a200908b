// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XLineBreakpoint.
package com.intellij.xdebugger.breakpoints;

/** A breakpoint on a line (0-based) of a file. */
public interface XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
  int getLine();

  String getFileUrl();

  String getPresentableFilePath();

  boolean isTemporary();

  @Override
  XLineBreakpointType<P> getType();
}
