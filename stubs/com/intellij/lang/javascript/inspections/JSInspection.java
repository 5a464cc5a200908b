// Stand-in for the JavaScript plug-in's com.intellij.lang.javascript.inspections.JSInspection.
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

/** A JavaScript inspection: its visitor is made by {@link #createVisitor}. */
public abstract class JSInspection extends LocalInspectionTool {
  protected abstract PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session);

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    // Always null here, unlike the plug-in's session.
    return createVisitor(holder, null);
  }
}
