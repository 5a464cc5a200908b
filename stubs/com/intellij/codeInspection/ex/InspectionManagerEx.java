// Stand-in for the host platform's com.intellij.codeInspection.ex.InspectionManagerEx.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.HintAction;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptorBase;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** The project's inspection manager, with descriptors that carry a hint action. */
public class InspectionManagerEx extends InspectionManager {
  public InspectionManagerEx(Project project) {
    super(project);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String message, ProblemHighlightType type,
                                                   HintAction hintAction, boolean onTheFly, LocalQuickFix... fixes) {
    ProblemDescriptorBase descriptor = new ProblemDescriptorBase(element, element, message, fixes, type, false, null, onTheFly);
    descriptor.setHintAction(hintAction);
    return descriptor;
  }
}
