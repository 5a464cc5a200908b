// Stand-in for the host platform's com.intellij.codeInspection.LocalQuickFix.
package com.intellij.codeInspection;

/** A fix applied to the element of one problem in one file. */
public interface LocalQuickFix extends QuickFix<ProblemDescriptor> {
  LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];
}
