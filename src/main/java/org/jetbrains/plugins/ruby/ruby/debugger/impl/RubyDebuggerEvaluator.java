/*
 * Evaluates Ruby expressions in a suspended stack frame through the debugger proxy. The static
 * helpers take a suspend context or a frame and call inspectExpression on the underlying debugger
 * frame. They reduce the result either to a yes/no answer for breakpoint conditions or to a value
 * string. The instance method evaluate runs on a pooled thread: it waits for the proxy to be
 * ready, wraps the returned variable as a debugger value for the callback, and then invalidates
 * the current session's frames. getExpressionInfo uses the same readiness check, but synchronously
 * on the caller's thread.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.values.RubyDebugValueFactory;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.ExpressionInfo;
import org.rubyforge.debugcommons.model.RubyVariable;

public class RubyDebuggerEvaluator extends XDebuggerEvaluator {
  private final Project myProject;
  /**
   * The frame whose underlying debugger frame every proxy call in evaluate and getExpressionInfo
   * runs against.
   */
  protected RubyStackFrame myFrame;
  private final RubyDebuggerProxy myDebuggerProxy;

  private static final Logger LOG = Logger.getInstance(RubyDebuggerEvaluator.class);

  public RubyDebuggerEvaluator(Project project, @NotNull RubyStackFrame frame, RubyDebuggerProxy debuggerProxy) {
    myProject = project;
    myFrame = frame;
    myDebuggerProxy = debuggerProxy;
  }

  /**
   * Treats the condition as met when it is absent or blank, when there is no active stack or top
   * frame, or when inspection throws. It returns false only when inspection yields null, or when
   * the value's presentation string matches the text of the false or nil keyword token.
   */
  public static boolean evaluateCondition(final RubySuspendContext rubySuspendContext, final @Nullable XExpression condition) {
    if (condition == null || StringUtil.isEmptyOrSpaces(condition.getExpression())) {
      return true;
    }

    final XExecutionStack executionStack = rubySuspendContext.getActiveExecutionStack();
    if (executionStack != null) {
      final XStackFrame frame = executionStack.getTopFrame();
      if (frame != null) {
        try {
          // The cast assumes the top frame of the active stack is a RubyStackFrame.
          final RubyVariable variable = ((RubyStackFrame)frame).getFrame()
            .inspectExpression(condition.getExpression());
          if (variable == null) return false;
          String s = RubyDebuggerSupportUtils.getRubyValuePresentationString(variable.getValue());
          return !RubyTokenTypes.kFALSE.toString().equals(s) && !RubyTokenTypes.kNIL.toString().equals(s);
        } catch (RubyDebuggerException e) {
          // A failing condition is logged and counted as satisfied, not as false.
          LOG.info(e);
          return true;
        }
      }
    }
    return true;
  }

  @NotNull
  public static String evaluateExpression(@NotNull final RubySuspendContext rubySuspendContext, final @Nullable String expression) {
    final XExecutionStack executionStack = rubySuspendContext.getActiveExecutionStack();
    if (executionStack != null) {
      final XStackFrame frame = executionStack.getTopFrame();
      if (frame != null) {
        final String result = evaluateExpression(frame, expression);
        return result != null ? result : "";
      }
    }
    return "";
  }

  @Nullable
  public static String evaluateExpression(@NotNull final XStackFrame frame, final @Nullable String expression) {
    if (StringUtil.isEmptyOrSpaces(expression)) {
      return null;
    }

    try {
      final RubyVariable variable = ((RubyStackFrame)frame).getFrame().inspectExpression(expression);
      if (variable == null) return null;
      return variable.getValue().getValueString();
    } catch (RubyDebuggerException e) {
      LOG.info(e);
      return null;
    }
  }

  @Override
  public void evaluate(@NotNull final String expression, @NotNull final XEvaluationCallback callback,
                       @Nullable final XSourcePosition expressionPosition) {

    // The readiness wait and the inspect call run on a pooled thread rather than the calling one,
    // so the callback is invoked from that pooled thread.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      if (!myDebuggerProxy.waitForDebuggerProxyReady()) {
        callback.errorOccurred(RBundle.message("ruby.debugger.is.not.ready"));
        return;
      }
      try {
        final RubyVariable variable = myDebuggerProxy.inspectExpression(myFrame.getFrame(), expression);
        if (variable != null) {
          callback.evaluated(RubyDebugValueFactory.create(myProject, expressionPosition, myFrame, expression, variable, false));
          // Frames are invalidated only after a successful evaluation, because the evaluated
          // expression can change program state that the frames display.
          RubyDebuggerSupportUtils.invalidateSessionFrames(XDebuggerManager.getInstance(myProject).getCurrentSession());
        } else {
          callback.errorOccurred(RBundle.message("ruby.debugger.couldnt.evaluate", expression));
        }
      } catch (RubyDebuggerException e) {
        LOG.info(e);
        // The error text is the could-not-evaluate message, a newline, then the exception's own
        // message.
        StringBuilder message = new StringBuilder();
        message.append(RBundle.message("ruby.debugger.couldnt.evaluate", expression)).append("\n");
        message.append(e.getMessage());
        callback.errorOccurred(message.toString());
      }
    });
  }

  @Nullable
  public ExpressionInfo getExpressionInfo(@NotNull final String expression) {
    // Returns null both when the proxy is not ready and when the proxy call throws, so callers
    // cannot tell the two cases apart.
    if (!myDebuggerProxy.waitForDebuggerProxyReady()) {
      return null;
    }
    try {
      return myDebuggerProxy.getExpressionInfo(myFrame.getFrame(), expression);
    } catch (RubyDebuggerException e) {
      LOG.info(e);
      return null;
    }
  }

  @Override
  public TextRange getExpressionRangeAtOffset(final Project project, final Document document, final int offset,
                                              final boolean sideEffectsAllowed) {
    // Range lookup is delegated entirely; the project parameter is passed through and
    // sideEffectsAllowed is ignored.
    return RubyDebuggerSupportUtils.getExpressionAtOffset(project, document, offset);
  }
}
