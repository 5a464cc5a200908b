// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XBreakpointType.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

import javax.swing.Icon;
import javax.swing.JComponent;

/** A kind of breakpoint (registered as com.intellij.xdebugger.breakpointType). */
public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  /** Makes a breakpoint of this type with the given properties. */
  public interface XBreakpointCreator<P extends XBreakpointProperties> {
    XBreakpoint<P> createBreakpoint(P properties);
  }

  private final String myId;
  private final String myTitle;

  protected XBreakpointType(String id, String title) {
    myId = id;
    myTitle = title;
  }

  public final String getId() {
    return myId;
  }

  public String getTitle() {
    return myTitle;
  }

  /**
   * The stub gives no icons, but the platform's type gives its standard breakpoint icons.
   */
  public P createProperties() {
    return null;
  }

  /**
   * Here the display text falls back to the title, but the platform's class leaves this method
   * abstract.
   */
  public String getDisplayText(B breakpoint) {
    return myTitle;
  }

  public Icon getEnabledIcon() {
    return null;
  }

  public Icon getDisabledIcon() {
    return null;
  }

  public Icon getInactiveDependentIcon() {
    return getDisabledIcon();
  }

  public boolean isAddBreakpointButtonVisible() {
    return false;
  }

  public B addBreakpoint(Project project, JComponent parentComponent) {
    return null;
  }

  public XBreakpoint<P> createDefaultBreakpoint(XBreakpointCreator<P> creator) {
    return null;
  }

  public String getBreakpointsDialogHelpTopic() {
    return null;
  }

  public XDebuggerEditorsProvider getEditorsProvider(B breakpoint, Project project) {
    return null;
  }

  @Override
  public String toString() {
    return myId;
  }
}
