/*
 * Receives events from the Ruby debugger backend and turns them into debug session updates.
 * Termination events go to the debug process and end handling. Suspension and exception events
 * mark the reporting proxy paused and build a suspend context. They then report a breakpoint hit,
 * resume, or report a plain stop. Other event kinds are only logged.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.rubyforge.debugcommons.RubyDebugEvent;
import org.rubyforge.debugcommons.RubyDebugEventListener;
import org.rubyforge.debugcommons.model.UnableToStepSuspensionPoint;

class MyRubyDebugEventListener implements RubyDebugEventListener {

    private static final Logger LOG = Logger.getInstance(MyRubyDebugEventListener.class);

    @NotNull
    private final RubyDebugProcess myRubyDebugProcess;

    @NotNull
    protected Project myProject;

    MyRubyDebugEventListener(@NotNull final Project project, @NotNull final RubyDebugProcess rubyDebugProcess) {
        myProject = project;
        myRubyDebugProcess = rubyDebugProcess;
    }

    @Override
    public void onDebugEvent(@NotNull RubyDebugEvent event) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Ruby debug event!: " + event);
        }

        if (event.isTerminateType()) {
            myRubyDebugProcess.terminateEventSeen(event.getOrigin());
            return;
        }

        if (event.isSuspensionType() || event.isExceptionType()) {
          final String path = event.getFilePath();
          final int line = event.getLine();

          // A step that could not enter the call still suspends; the user gets a warning naming
          // the file and line, and handling continues as for any stop.
          if (event.getSuspensionPoint() instanceof UnableToStepSuspensionPoint) {
            XDebuggerManagerImpl.NOTIFICATION_GROUP.createNotification(
                  RBundle.message("ruby.debugger.cant.step.into", path, Integer.toString(line)),
                  MessageType.WARNING).notify(myProject);
          }

          // notify XDebugSession last
          myRubyDebugProcess.markProxyPaused(event.getOrigin());

          final XDebugSession debugSession = myRubyDebugProcess.getSession();
          final RubySuspendContext rubySuspendContext = new RubySuspendContext(myProject, myRubyDebugProcess, event);
          // Exception stops are matched by the exception breakpoint handler and other stops by a
          // lookup keyed on path, line and location. A stop with no registered breakpoint there,
          // such as the end of a step, yields null.
          final XBreakpoint<?> xBreakpoint;
          if (event.isExceptionType()) {
            xBreakpoint = myRubyDebugProcess.myExceptionBreakpointHandler.findExceptionBreakpoint(event);
          } else {
            xBreakpoint = myRubyDebugProcess.myLineBreakpointHandler.mySourceAndXBreakpointMap.get(
                new RubyPosition(path, line, event.getLocation())
            );
          }
          if (xBreakpoint != null) {
              // The condition is evaluated first; when it is false, breakpointReached and the log
              // message evaluation are skipped. If the condition fails or the session does not
              // suspend, the process is resumed, since the proxy was already marked paused.
              if (RubyDebuggerEvaluator.evaluateCondition(rubySuspendContext, xBreakpoint.getConditionExpression()) &&
                      debugSession.breakpointReached(xBreakpoint, getLogMessage(rubySuspendContext, xBreakpoint), rubySuspendContext)) {
                  if (LOG.isDebugEnabled()) {
                      LOG.debug("XDebugSession suspended at breakpoint: " + xBreakpoint);
                  }
              } else {
                  myRubyDebugProcess.resume(debugSession.getSuspendContext());
              }
          } else {
            // No breakpoint matched, so the stop is reported as a plain position, as after a step
            // or a pause.
            debugSession.positionReached(rubySuspendContext);
            if (LOG.isDebugEnabled()) {
                  LOG.debug("XDebugSession suspended at: " + rubySuspendContext);
            }
          }

        }
    }

    @Nullable
    private static String getLogMessage(@NotNull RubySuspendContext rubySuspendContext,
                                        @NotNull XBreakpoint<?> xBreakpoint) {
        // Returns null when the breakpoint has no log expression or its text is empty, so nothing
        // is evaluated; otherwise the text is evaluated in the suspend context.
        final XExpression expressionObject = xBreakpoint.getLogExpressionObject();
        if (expressionObject == null) return null;
        String expression = expressionObject.getExpression();
        return !StringUtil.isEmpty(expression)
               ? RubyDebuggerEvaluator.evaluateExpression(rubySuspendContext, expression)
               : null;
    }
}
