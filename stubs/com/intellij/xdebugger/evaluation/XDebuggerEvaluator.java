// Stand-in for the host platform's com.intellij.xdebugger.evaluation.XDebuggerEvaluator.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XValue;

/** Evaluates expressions in a paused frame. */
public abstract class XDebuggerEvaluator {
  public interface XEvaluationCallback {
    void evaluated(XValue result);

    void errorOccurred(String errorMessage);
  }

  public abstract void evaluate(String expression, XEvaluationCallback callback, XSourcePosition expressionPosition);

  public void evaluate(XExpression expression, XEvaluationCallback callback, XSourcePosition expressionPosition) {
    evaluate(expression.getExpression(), callback, expressionPosition);
  }

  public TextRange getExpressionRangeAtOffset(Project project, Document document, int offset, boolean sideEffectsAllowed) {
    return null;
  }
}
