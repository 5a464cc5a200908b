// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XBreakpoint.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;

/** A breakpoint of some type with its properties, condition and log expression. */
public interface XBreakpoint<P extends XBreakpointProperties> {
  boolean isEnabled();

  void setEnabled(boolean enabled);

  XBreakpointType<?, P> getType();

  P getProperties();

  XSourcePosition getSourcePosition();

  SuspendPolicy getSuspendPolicy();

  void setSuspendPolicy(SuspendPolicy policy);

  boolean isLogMessage();

  void setLogMessage(boolean logMessage);

  XExpression getConditionExpression();

  void setConditionExpression(XExpression condition);

  XExpression getLogExpressionObject();

  void setLogExpressionObject(XExpression expression);

  default String getCondition() {
    return getConditionExpression() == null ? null : getConditionExpression().getExpression();
  }

  default String getLogExpression() {
    return getLogExpressionObject() == null ? null : getLogExpressionObject().getExpression();
  }
}
