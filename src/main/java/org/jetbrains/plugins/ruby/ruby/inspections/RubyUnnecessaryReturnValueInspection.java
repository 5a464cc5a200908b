/*
 * Flags methods whose exit statement only repeats the variable assigned by the statement before
 * it, as in `total = a + b` followed by `total`, and offers to collapse the pair into the assigned
 * value. inspectMethod collects these exit elements from the method's control flow. The visitor
 * reports each one with a quick fix that rewrites the assignment and removes the now redundant
 * exit statement.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.RControlFlowUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementImpl;

public class RubyUnnecessaryReturnValueInspection extends RubyInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyInspectionVisitor(holder) {
      @Override
      public void visitRMethod(final RMethod rMethod) {
        for (final PsiElement e : inspectMethod(rMethod)) {
          registerProblem(e, RBundle.message("inspection.unnecessary.return.value.message"), new LocalQuickFix() {
            @NotNull
            @Override
            public String getFamilyName() {
              return RBundle.message("inspection.unnecessary.return.value.remove.fix");
            }
            @Override
            public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
              // The cast on the next line holds because inspectMethod reported e only when the
              // element to its left was an RAssignmentExpression; the assignment is rewritten
              // first, while e still stands next to it.
              final RPsiElement toBeReplaced = RubyPsiUtil.getElementToLeftWithSameParent(e, RPsiElement.class);
              toBeReplaced.replace(((RAssignmentExpression)toBeReplaced).getValue());
              // With `total = a + b; total` the first step leaves `a + b; total`, and removing the
              // reported element from its enclosing compound statement leaves `a + b` as the value
              // produced by the method.
              PsiTreeUtil.getParentOfType(e, RCompoundStatementImpl.class).removeStatement(descriptor.getPsiElement());
            }
          });
        }
      }
    };
  }

  public static List<PsiElement> inspectMethod(final RMethod rMethod) {
    ArrayList<PsiElement> result = new ArrayList<PsiElement>();
    // Each exit instruction may carry a null element, so those are skipped below before any PSI
    // lookup.
    for (Instruction i : RControlFlowUtil.findExitInstructions(rMethod.getControlFlow())) {
      PsiElement exitElement = i.getElement();
      // Only exit elements that RubyPsiUtil.getStatement maps to themselves are kept, so a value
      // nested inside a larger statement is never reported.
      if (exitElement != null && RubyPsiUtil.getStatement(exitElement) == exitElement) {
        RPsiElement element = RubyPsiUtil.getElementToLeftWithSameParent(exitElement, RPsiElement.class);
        if (element instanceof RAssignmentExpression) {
          RAssignmentExpression expr = (RAssignmentExpression)element;
          // The match is textual: the assignment target `total` and the exit element `total`
          // compare equal as strings, while `@total` against `total` does not.
          if (expr.getObject().getText().equals(exitElement.getText())) {
            result.add(exitElement);
          }
        }
      }
    }
    return result;
  }
}
