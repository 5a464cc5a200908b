// Stand-in for the host platform's completion ranking: com.intellij.internal.ml.DecisionFunction.
package com.intellij.internal.ml;

/** A model that scores a completion item from its features. */
public interface DecisionFunction {
  double predict(double[] features);
}
