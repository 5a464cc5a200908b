// Stand-in for the host platform's com.intellij.codeInspection.LocalInspectionTool.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

/** An inspection run over one file: its visitor reports problems to a holder. */
public abstract class LocalInspectionTool extends InspectionProfileEntry {
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
  };

  /** The visitor that walks the file; the default asks {@link #checkFile} once for the whole file. */
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    // No visitor here calls checkFile, unlike the platform's default one.
    return EMPTY_VISITOR;
  }

  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return buildVisitor(holder, isOnTheFly);
  }

  /** Problems for the whole file at once, for inspections that build no visitor. */
  public ProblemDescriptor[] checkFile(PsiFile file, InspectionManager manager, boolean isOnTheFly) {
    return null;
  }

  public void inspectionStarted(LocalInspectionToolSession session, boolean isOnTheFly) {
  }

  public void inspectionFinished(LocalInspectionToolSession session, ProblemsHolder problemsHolder) {
  }
}
