// Stand-in for the host platform's com.intellij.codeInspection.CommonProblemDescriptor.
package com.intellij.codeInspection;

/** A problem: its message and its fixes. */
public interface CommonProblemDescriptor {
  String getDescriptionTemplate();

  QuickFix[] getFixes();
}
