// Stand-in for the host platform's com.intellij.xdebugger.frame.ImmediateFullValueEvaluator.
package com.intellij.xdebugger.frame;

/** A full value known at once. */
public class ImmediateFullValueEvaluator extends XFullValueEvaluator {
  private final String myFullValue;

  public ImmediateFullValueEvaluator(String fullValue) {
    myFullValue = fullValue;
  }

  @Override
  public void startEvaluation(XFullValueEvaluationCallback callback) {
    callback.evaluated(myFullValue);
  }
}
