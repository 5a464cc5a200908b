// Stand-in for the host platform's com.intellij.codeInsight.TargetElementEvaluatorEx2.
package com.intellij.codeInsight;

public class TargetElementEvaluatorEx2 {
}
