// Stand-in for the host platform's com.intellij.xdebugger.XDebuggerManager.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;

import java.util.List;

/** Starts debug sessions of a project and keeps its breakpoints. */
public abstract class XDebuggerManager {
  public static XDebuggerManager getInstance(Project project) {
    return project.getService(XDebuggerManagerImpl.class);
  }

  public abstract XBreakpointManager getBreakpointManager();

  public abstract List<XDebugSession> getDebugSessions();

  public abstract XDebugSession getCurrentSession();

  public abstract XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter processStarter) throws ExecutionException;

  public abstract XDebugSession startSessionAndShowTab(String sessionName, RunContentDescriptor contentToReuse,
                                                       XDebugProcessStarter starter) throws ExecutionException;
}
