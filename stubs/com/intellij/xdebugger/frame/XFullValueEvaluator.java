// Stand-in for the host platform's com.intellij.xdebugger.frame.XFullValueEvaluator.
package com.intellij.xdebugger.frame;

/** Gives the whole text of a value shown cut short. */
public abstract class XFullValueEvaluator {
  public interface XFullValueEvaluationCallback {
    void evaluated(String fullValue);

    void errorOccurred(String errorMessage);
  }

  public abstract void startEvaluation(XFullValueEvaluationCallback callback);
}
