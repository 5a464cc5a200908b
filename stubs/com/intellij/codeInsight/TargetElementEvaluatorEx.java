// Stand-in for the host platform's com.intellij.codeInsight.TargetElementEvaluatorEx.
package com.intellij.codeInsight;

public interface TargetElementEvaluatorEx {
}
