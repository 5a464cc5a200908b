// Stand-in for the host platform's com.intellij.xdebugger.impl.breakpoints.XBreakpointBase.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.SuspendPolicy;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;

/** A breakpoint that keeps what is set on it. */
public class XBreakpointBase<Self extends XBreakpoint<P>, P extends XBreakpointProperties> implements XBreakpoint<P> {
  private final XBreakpointType<Self, P> myType;
  private final Project myProject;
  private final P myProperties;
  private boolean myEnabled = true;
  private SuspendPolicy mySuspendPolicy = SuspendPolicy.ALL;
  private boolean myLogMessage;
  private XExpression myCondition;
  private XExpression myLogExpression;

  public XBreakpointBase(XBreakpointType<Self, P> type, Project project, P properties) {
    myType = type;
    myProject = project;
    myProperties = properties;
  }

  public Project getProject() {
    return myProject;
  }

  @Override
  public boolean isEnabled() {
    return myEnabled;
  }

  @Override
  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  @Override
  public XBreakpointType<Self, P> getType() {
    return myType;
  }

  @Override
  public P getProperties() {
    return myProperties;
  }

  /**
   * This stub always gives null here, unlike the platform, where the breakpoint's type is asked
   * for the position.
   */
  @Override
  public XSourcePosition getSourcePosition() {
    return null;
  }

  @Override
  public SuspendPolicy getSuspendPolicy() {
    return mySuspendPolicy;
  }

  @Override
  public void setSuspendPolicy(SuspendPolicy policy) {
    mySuspendPolicy = policy;
  }

  @Override
  public boolean isLogMessage() {
    return myLogMessage;
  }

  @Override
  public void setLogMessage(boolean logMessage) {
    myLogMessage = logMessage;
  }

  @Override
  public XExpression getConditionExpression() {
    return myCondition;
  }

  @Override
  public void setConditionExpression(XExpression condition) {
    myCondition = condition;
  }

  @Override
  public XExpression getLogExpressionObject() {
    return myLogExpression;
  }

  @Override
  public void setLogExpressionObject(XExpression expression) {
    myLogExpression = expression;
  }

  @Override
  public String toString() {
    return myType.getTitle();
  }
}
