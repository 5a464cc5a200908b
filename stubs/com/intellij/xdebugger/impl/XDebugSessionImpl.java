// Stand-in for the host platform's com.intellij.xdebugger.impl.XDebugSessionImpl.
package com.intellij.xdebugger.impl;

import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.SuspendPolicy;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.impl.ui.XDebugSessionTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A debug session: starts its process, hands the project's breakpoints to the process's handlers,
 * keeps where the program is paused and tells its listeners; pauses and ends are printed.
 */
public class XDebugSessionImpl implements XDebugSession {
  private final ExecutionEnvironment myEnvironment;
  private final XDebuggerManagerImpl myManager;
  private final String mySessionName;
  private final List<XDebugSessionListener> myListeners = new CopyOnWriteArrayList<>();
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();
  private final List<AnAction> myRestartActions = new ArrayList<>();
  private final XDebugSessionTab mySessionTab = new XDebugSessionTab();
  private XDebugProcess myDebugProcess;
  private RunContentDescriptor myRunContentDescriptor;
  private volatile XSuspendContext mySuspendContext;
  private volatile XStackFrame myCurrentStackFrame;
  private volatile boolean myPaused;
  private volatile boolean myStopped;
  private volatile boolean myBreakpointsMuted;
  private boolean myPauseActionSupported;
  private Consumer<XBreakpoint<?>> myBreakpointAdded;
  private Consumer<XBreakpoint<?>> myBreakpointRemoved;

  public XDebugSessionImpl(ExecutionEnvironment environment, XDebuggerManagerImpl manager, String sessionName) {
    myEnvironment = environment;
    myManager = manager;
    mySessionName = sessionName;
  }

  void init(XDebugProcess process) {
    myDebugProcess = process;
    ProcessHandler handler = process.getProcessHandler();
    ExecutionConsole console = process.createConsole();
    if (console == null) {
      ConsoleView view = TextConsoleBuilderFactory.getInstance().createBuilder(getProject()).getConsole();
      if (handler != null) view.attachToProcess(handler);
      console = view;
    }
    myRunContentDescriptor = new RunContentDescriptor(console, handler, console.getComponent(), mySessionName);
    if (handler != null) {
      handler.addProcessListener(new ProcessAdapter() {
        @Override
        public void processTerminated(ProcessEvent event) {
          stop();
        }
      });
    }
    // The process's handlers get the breakpoints before it connects, so that it can hand them on when it does.
    if (process.checkCanInitBreakpoints()) initBreakpoints();
    process.sessionInitialized();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void initBreakpoints() {
    for (XBreakpoint<?> breakpoint : myManager.getBreakpointManager().getAllBreakpoints()) {
      if (breakpoint.isEnabled()) forHandlers(breakpoint, handler -> ((XBreakpointHandler)handler).registerBreakpoint(breakpoint));
    }
    myBreakpointAdded = breakpoint -> forHandlers(breakpoint, handler -> ((XBreakpointHandler)handler).registerBreakpoint(breakpoint));
    myBreakpointRemoved = breakpoint -> forHandlers(breakpoint, handler -> ((XBreakpointHandler)handler).unregisterBreakpoint(breakpoint, false));
    myManager.getBreakpointManager().addBreakpointListener(myBreakpointAdded, myBreakpointRemoved);
  }

  private void forHandlers(XBreakpoint<?> breakpoint, Consumer<XBreakpointHandler<?>> action) {
    for (XBreakpointHandler<?> handler : myDebugProcess.getBreakpointHandlers()) {
      if (handler.getBreakpointTypeClass().isInstance(breakpoint.getType())) action.accept(handler);
    }
  }

  public XDebugSessionTab getSessionTab() {
    return mySessionTab;
  }

  public void addRestartActions(AnAction... restartActions) {
    Collections.addAll(myRestartActions, restartActions);
  }

  public List<AnAction> getRestartActions() {
    return myRestartActions;
  }

  @Override
  public Project getProject() {
    return myManager.getProject();
  }

  @Override
  public XDebugProcess getDebugProcess() {
    return myDebugProcess;
  }

  @Override
  public String getSessionName() {
    return mySessionName;
  }

  @Override
  public RunContentDescriptor getRunContentDescriptor() {
    return myRunContentDescriptor;
  }

  @Override
  public boolean isSuspended() {
    return myPaused && mySuspendContext != null;
  }

  @Override
  public boolean isPaused() {
    return myPaused;
  }

  @Override
  public boolean isStopped() {
    return myStopped;
  }

  @Override
  public XSuspendContext getSuspendContext() {
    return mySuspendContext;
  }

  @Override
  public XStackFrame getCurrentStackFrame() {
    return myCurrentStackFrame;
  }

  @Override
  public XSourcePosition getCurrentPosition() {
    return myCurrentStackFrame == null ? null : myCurrentStackFrame.getSourcePosition();
  }

  @Override
  public void setCurrentStackFrame(XStackFrame frame) {
    myCurrentStackFrame = frame;
    for (XDebugSessionListener listener : myListeners) listener.stackFrameChanged();
  }

  @Override
  public void resume() {
    if (!myPaused) return;
    XSuspendContext context = mySuspendContext;
    for (XDebugSessionListener listener : myListeners) listener.beforeSessionResume();
    clearPaused();
    myDebugProcess.resume(context);
    for (XDebugSessionListener listener : myListeners) listener.sessionResumed();
  }

  private void clearPaused() {
    myPaused = false;
    mySuspendContext = null;
    myCurrentStackFrame = null;
  }

  @Override
  public void pause() {
    myDebugProcess.startPausing();
  }

  @Override
  public void stop() {
    if (myStopped) return;
    myStopped = true;
    clearPaused();
    if (myBreakpointAdded != null) myManager.getBreakpointManager().removeBreakpointListener(myBreakpointAdded, myBreakpointRemoved);
    myDebugProcess.stop();
    myManager.sessionStopped(this);
    for (XDebugSessionListener listener : myListeners) listener.sessionStopped();
    System.out.println("Debug session '" + mySessionName + "' ended");
  }

  /**
   * The ignoreBreakpoints flag is ignored in this stub, so a breakpoint can still stop the step.
   * The platform's session turns breakpoints off for the step when the flag is true.
   */
  @Override
  public void stepOver(boolean ignoreBreakpoints) {
    XSuspendContext context = mySuspendContext;
    beforeStep();
    myDebugProcess.startStepOver(context);
  }

  @Override
  public void stepInto() {
    XSuspendContext context = mySuspendContext;
    beforeStep();
    myDebugProcess.startStepInto(context);
  }

  @Override
  public void stepOut() {
    XSuspendContext context = mySuspendContext;
    beforeStep();
    myDebugProcess.startStepOut(context);
  }

  /**
   * As in stepOver, ignoreBreakpoints has no effect here, unlike in the platform's session.
   */
  @Override
  public void runToPosition(XSourcePosition position, boolean ignoreBreakpoints) {
    XSuspendContext context = mySuspendContext;
    beforeStep();
    myDebugProcess.runToPosition(position, context);
  }

  private void beforeStep() {
    for (XDebugSessionListener listener : myListeners) listener.beforeSessionResume();
    clearPaused();
    for (XDebugSessionListener listener : myListeners) listener.sessionResumed();
  }

  /** Pauses at the breakpoint unless it only logs (or breakpoints are muted); a log expression's value is printed. */
  @Override
  public boolean breakpointReached(XBreakpoint<?> breakpoint, String evaluatedLogExpression, XSuspendContext suspendContext) {
    if (myBreakpointsMuted) return false;
    // The platform's session prints log output to the session's console, but this stub writes it
    // to standard output.
    if (evaluatedLogExpression != null) System.out.println(evaluatedLogExpression);
    if (breakpoint.isLogMessage()) System.out.println("Breakpoint reached: " + displayText(breakpoint));
    if (breakpoint.getSuspendPolicy() == SuspendPolicy.NONE) return false;
    positionReached(suspendContext);
    return true;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static String displayText(XBreakpoint<?> breakpoint) {
    return ((com.intellij.xdebugger.breakpoints.XBreakpointType)breakpoint.getType()).getDisplayText(breakpoint);
  }

  @Override
  public void positionReached(XSuspendContext suspendContext) {
    mySuspendContext = suspendContext;
    myPaused = true;
    XExecutionStack stack = suspendContext.getActiveExecutionStack();
    myCurrentStackFrame = stack == null ? null : stack.getTopFrame();
    XSourcePosition position = getCurrentPosition();
    System.out.println("Paused" + (position == null ? "" : " at " + position.getFile() + ":" + (position.getLine() + 1)));
    for (XDebugSessionListener listener : myListeners) listener.sessionPaused();
  }

  @Override
  public void sessionResumed() {
    clearPaused();
    for (XDebugSessionListener listener : myListeners) listener.sessionResumed();
  }

  @Override
  public boolean areBreakpointsMuted() {
    return myBreakpointsMuted;
  }

  @Override
  public void setBreakpointMuted(boolean muted) {
    myBreakpointsMuted = muted;
  }

  @Override
  public void setPauseActionSupported(boolean isSupported) {
    myPauseActionSupported = isSupported;
  }

  @Override
  public void addSessionListener(XDebugSessionListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void removeSessionListener(XDebugSessionListener listener) {
    myListeners.remove(listener);
  }

  @Override
  public void rebuildViews() {
    for (XDebugSessionListener listener : myListeners) listener.settingsChanged();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T putUserDataIfAbsent(Key<T> key, T value) {
    return (T)myUserData.computeIfAbsent(key, k -> value);
  }
}
