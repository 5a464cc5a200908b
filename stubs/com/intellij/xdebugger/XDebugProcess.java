// Stand-in for the host platform's com.intellij.xdebugger.XDebugProcess.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import com.intellij.xdebugger.ui.XDebugTabLayouter;

import java.io.OutputStream;

/** The debugger of one session: steps, resumes and stops the program, and sets its breakpoints. */
public abstract class XDebugProcess {
  private final XDebugSession mySession;
  private ProcessHandler myProcessHandler;

  protected XDebugProcess(XDebugSession session) {
    mySession = session;
  }

  public final XDebugSession getSession() {
    return mySession;
  }

  public abstract XDebuggerEditorsProvider getEditorsProvider();

  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return new XBreakpointHandler<?>[0];
  }

  public void sessionInitialized() {
  }

  public void startPausing() {
  }

  public void startStepOver(XSuspendContext context) {
  }

  public void startStepInto(XSuspendContext context) {
  }

  public void startStepOut(XSuspendContext context) {
  }

  public XSmartStepIntoHandler<?> getSmartStepIntoHandler() {
    return null;
  }

  public abstract void stop();

  public void resume(XSuspendContext context) {
  }

  public void runToPosition(XSourcePosition position, XSuspendContext context) {
  }

  public boolean checkCanPerformCommands() {
    return true;
  }

  public boolean checkCanInitBreakpoints() {
    return true;
  }

  public boolean isLibraryFrameFilterSupported() {
    return false;
  }

  protected ProcessHandler doGetProcessHandler() {
    return null;
  }

  /** The handler of the debugged process, asked of the subclass once; a process that runs elsewhere gets one of the session's. */
  public final ProcessHandler getProcessHandler() {
    if (myProcessHandler == null) myProcessHandler = doGetProcessHandler();
    if (myProcessHandler == null) myProcessHandler = new SessionProcessHandler();
    return myProcessHandler;
  }

  /** Stands for a debugged program that this session did not start: destroying it ends the session's side only. */
  private static final class SessionProcessHandler extends ProcessHandler {
    @Override
    protected void destroyProcessImpl() {
      notifyProcessTerminated(0);
    }

    @Override
    protected void detachProcessImpl() {
      notifyProcessDetached();
    }

    @Override
    public boolean detachIsDefault() {
      return true;
    }

    @Override
    public OutputStream getProcessInput() {
      return null;
    }
  }

  /**
   * Gives null here; the platform's builds a text console for the session's project.
   */
  public ExecutionConsole createConsole() {
    return null;
  }

  public XDebugTabLayouter createTabLayouter() {
    return new XDebugTabLayouter() {
      @Override
      public void registerAdditionalContent(RunnerLayoutUi ui) {
      }
    };
  }

  /** The evaluator of the session's current stack frame, or null when there is none. */
  public XDebuggerEvaluator getEvaluator() {
    XStackFrame frame = mySession.getCurrentStackFrame();
    return frame == null ? null : frame.getEvaluator();
  }
}
