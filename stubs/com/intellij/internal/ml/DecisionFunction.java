// Stand-in for the host platform's com.intellij.internal.ml.DecisionFunction.
package com.intellij.internal.ml;

public class DecisionFunction {
}
