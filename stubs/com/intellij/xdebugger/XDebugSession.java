// Stand-in for the host platform's com.intellij.xdebugger.XDebugSession.
package com.intellij.xdebugger;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;

/** A debug session: the program's process, where it is paused, and what the debugger shows of it. */
public interface XDebugSession extends UserDataHolder {
  Project getProject();

  XDebugProcess getDebugProcess();

  String getSessionName();

  RunContentDescriptor getRunContentDescriptor();

  boolean isSuspended();

  boolean isPaused();

  boolean isStopped();

  XSuspendContext getSuspendContext();

  XStackFrame getCurrentStackFrame();

  XSourcePosition getCurrentPosition();

  void setCurrentStackFrame(XStackFrame frame);

  void resume();

  void pause();

  void stop();

  void stepOver(boolean ignoreBreakpoints);

  void stepInto();

  void stepOut();

  void runToPosition(XSourcePosition position, boolean ignoreBreakpoints);

  /** The program stopped at a breakpoint; true when the session paused there (its condition held). */
  boolean breakpointReached(XBreakpoint<?> breakpoint, String evaluatedLogExpression, XSuspendContext suspendContext);

  /** The program paused (after a step, a pause or a run to a position). */
  void positionReached(XSuspendContext suspendContext);

  void sessionResumed();

  boolean areBreakpointsMuted();

  void setBreakpointMuted(boolean muted);

  void setPauseActionSupported(boolean isSupported);

  void addSessionListener(XDebugSessionListener listener);

  void removeSessionListener(XDebugSessionListener listener);

  void rebuildViews();

  <T> T putUserDataIfAbsent(com.intellij.openapi.util.Key<T> key, T value);
}
