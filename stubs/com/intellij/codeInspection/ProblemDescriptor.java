// Stand-in for the host platform's com.intellij.codeInspection.ProblemDescriptor.
package com.intellij.codeInspection;

public class ProblemDescriptor {
}
