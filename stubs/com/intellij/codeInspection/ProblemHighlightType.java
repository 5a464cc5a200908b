// Stand-in for the host platform's com.intellij.codeInspection.ProblemHighlightType.
package com.intellij.codeInspection;

public class ProblemHighlightType {
}
