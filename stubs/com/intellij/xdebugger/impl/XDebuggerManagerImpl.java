// Stand-in for the host platform's com.intellij.xdebugger.impl.XDebuggerManagerImpl.
package com.intellij.xdebugger.impl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;

import java.util.ArrayList;
import java.util.List;

/** The project's debugger manager (a project service): its sessions, the current one, its breakpoints. */
public class XDebuggerManagerImpl extends XDebuggerManager {
  /** The group of the debugger's notifications. */
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.balloonGroup("Debugger messages");

  private final Project myProject;
  private final XBreakpointManager myBreakpointManager;
  private final List<XDebugSession> mySessions = new ArrayList<>();
  private XDebugSession myCurrentSession;

  public XDebuggerManagerImpl(Project project) {
    myProject = project;
    myBreakpointManager = new XBreakpointManager(project);
  }

  @Override
  public XBreakpointManager getBreakpointManager() {
    return myBreakpointManager;
  }

  @Override
  public synchronized List<XDebugSession> getDebugSessions() {
    return new ArrayList<>(mySessions);
  }

  @Override
  public synchronized XDebugSession getCurrentSession() {
    return myCurrentSession;
  }

  synchronized void sessionStopped(XDebugSession session) {
    mySessions.remove(session);
    if (myCurrentSession == session) myCurrentSession = mySessions.isEmpty() ? null : mySessions.get(mySessions.size() - 1);
  }

  @Override
  public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter processStarter) throws ExecutionException {
    String name = environment.getRunProfile() == null ? "Debug" : environment.getRunProfile().getName();
    return start(name, environment, processStarter);
  }

  /** Starts a session that is not run by a program runner: its process's notifications start here. */
  @Override
  public XDebugSession startSessionAndShowTab(String sessionName, RunContentDescriptor contentToReuse, XDebugProcessStarter starter)
    throws ExecutionException {
    // In this stub no tab is opened and contentToReuse is ignored; the platform shows the new
    // session in a debug tab and reuses the given content for it.
    XDebugSessionImpl session = start(sessionName, null, starter);
    if (session.getDebugProcess().getProcessHandler() != null) session.getDebugProcess().getProcessHandler().startNotify();
    return session;
  }

  private XDebugSessionImpl start(String name, ExecutionEnvironment environment, XDebugProcessStarter starter) throws ExecutionException {
    XDebugSessionImpl session = new XDebugSessionImpl(environment, this, name);
    synchronized (this) {
      mySessions.add(session);
      myCurrentSession = session;
    }
    session.init(starter.start(session));
    return session;
  }

  public Project getProject() {
    return myProject;
  }
}
