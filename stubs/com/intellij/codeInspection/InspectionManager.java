// Stand-in for the host platform's com.intellij.codeInspection.InspectionManager.
package com.intellij.codeInspection;

import com.intellij.codeInspection.ex.InspectionManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** The project's factory of problem descriptors. */
public abstract class InspectionManager {
  private final Project myProject;

  protected InspectionManager(Project project) {
    myProject = project;
  }

  public static InspectionManager getInstance(Project project) {
    return project.getService(InspectionManagerEx.class);
  }

  public Project getProject() {
    return myProject;
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String message, LocalQuickFix fix,
                                                   ProblemHighlightType type, boolean onTheFly) {
    return createProblemDescriptor(element, element, message, type, onTheFly, fix == null ? LocalQuickFix.EMPTY_ARRAY : new LocalQuickFix[]{fix});
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String message, boolean onTheFly,
                                                   LocalQuickFix[] fixes, ProblemHighlightType type) {
    return createProblemDescriptor(element, element, message, type, onTheFly, fixes);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String message, ProblemHighlightType type,
                                                   boolean onTheFly, LocalQuickFix... fixes) {
    return createProblemDescriptor(element, element, message, type, onTheFly, fixes);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement start, PsiElement end, String message,
                                                   ProblemHighlightType type, boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorBase(start, end, message, fixes, type, false, null, onTheFly);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, TextRange rangeInElement, String message,
                                                   ProblemHighlightType type, boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorBase(element, element, message, fixes, type, false, rangeInElement, onTheFly);
  }

  /**
   * showTooltip is ignored here. The platform passes it on to the descriptor, which then decides
   * whether its message shows as a tooltip.
   */
  public ProblemDescriptor createProblemDescriptor(PsiElement element, String message, boolean showTooltip,
                                                   ProblemHighlightType type, boolean onTheFly, LocalQuickFix... fixes) {
    return createProblemDescriptor(element, element, message, type, onTheFly, fixes);
  }
}
