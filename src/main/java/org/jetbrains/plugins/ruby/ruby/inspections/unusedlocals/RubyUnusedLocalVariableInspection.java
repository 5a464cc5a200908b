/*
 * Inspection entry point for unused Ruby locals and parameters. Each run gets a
 * RubyUnusedLocalVariableVisitor bound to the session. Before any element is visited,
 * inspectionStarted has ScopeUtil create the failed-DFA scope set in that same session.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class RubyUnusedLocalVariableInspection extends RubyInspection {
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder,
                                        boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    return new RubyUnusedLocalVariableVisitor(holder, session);
  }

  public void inspectionStarted(@NotNull LocalInspectionToolSession session, boolean isOnTheFly) {
    ScopeUtil.createFailedDfaScopesSet(session);
  }
}
