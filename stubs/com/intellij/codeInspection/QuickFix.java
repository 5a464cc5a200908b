// Stand-in for the host platform's com.intellij.codeInspection.QuickFix.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

/** A fix for a problem: a name to show and the change it makes. */
public interface QuickFix<D extends CommonProblemDescriptor> {
  default String getName() {
    return getFamilyName();
  }

  String getFamilyName();

  void applyFix(Project project, D descriptor);

  default boolean startInWriteAction() {
    return true;
  }
}
