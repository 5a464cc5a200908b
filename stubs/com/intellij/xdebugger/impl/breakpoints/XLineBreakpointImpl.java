// Stand-in for the host platform's com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.impl.XSourcePositionImpl;

/** A breakpoint on a line of a file given by URL ("file://" and the path). */
public class XLineBreakpointImpl<P extends XBreakpointProperties> extends XBreakpointBase<XLineBreakpoint<P>, P> implements XLineBreakpoint<P> {
  private final XLineBreakpointType<P> myType;
  private final String myFileUrl;
  private final int myLine;
  private boolean myTemporary;

  public XLineBreakpointImpl(XLineBreakpointType<P> type, Project project, String fileUrl, int line, P properties) {
    super(type, project, properties);
    myType = type;
    myFileUrl = fileUrl;
    myLine = line;
  }

  @Override
  public XLineBreakpointType<P> getType() {
    return myType;
  }

  @Override
  public int getLine() {
    return myLine;
  }

  @Override
  public String getFileUrl() {
    return myFileUrl;
  }

  public String getFilePath() {
    return myFileUrl.startsWith("file://") ? myFileUrl.substring("file://".length()) : myFileUrl;
  }

  @Override
  public String getPresentableFilePath() {
    return getFilePath();
  }

  @Override
  public boolean isTemporary() {
    return myTemporary;
  }

  public void setTemporary(boolean temporary) {
    myTemporary = temporary;
  }

  @Override
  public XSourcePosition getSourcePosition() {
    return XSourcePositionImpl.create(LocalFileSystem.getInstance().findFileByPath(getFilePath()), myLine);
  }
}
