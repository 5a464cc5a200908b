/*
 * Quick fix that removes an assignment to an unused local, while keeping any value the surrounding
 * code may still use. A compound assignment such as `a += b` is rewritten to `a + b` when it is
 * part of a larger expression or is the last statement of a body. Otherwise it is deleted. A plain
 * assignment is deleted, or replaced by its right-hand side when that value is the body's result.
 * canBeApplied is the matching test that decides whether an identifier qualifies for this fix.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RemoveAssignmentFix implements LocalQuickFix {

  @NotNull
  public String getFamilyName() {
     return RBundle.message("inspection.unused.locals.remove.assignment");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // Assumes the problem element is an RIdentifier; the cast throws otherwise.
    RIdentifier identifier = (RIdentifier)descriptor.getPsiElement();

    // self-assignment
    final RSelfAssignmentExpression selfAssignment =
        RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(identifier);
    if (selfAssignment != null) {
      // The rewrite path is taken when the self-assignment is nested inside another statement, or
      // when it is the last statement, whose value is the result.
      if (RubyPsiUtil.getStatement(selfAssignment) != selfAssignment ||
          !canBeDeleted(selfAssignment)) {
        // a += b -> a + b
        final StringBuilder builder = new StringBuilder();
        builder.append(selfAssignment.getObject().getText());

        final PsiElement operator = selfAssignment.getOperation();
        if (operator == null) {
          return; // Can't apply
        }

        final String operatorName = operator.getText();
        // Do not append '=' sign
        builder.append(operatorName, 0, operatorName.length() - 1);
        final RPsiElement value = selfAssignment.getValue();
        if (value == null) {
          return; // Can't apply
        }
        builder.append(value.getText());
        // The replacement is parsed with the identifier as context, so `a += b` becomes the
        // expression `a + b`.
        selfAssignment.replace(RubyElementFactory.createElementFromText(identifier, builder.toString()));
      } else {
        // standalone a += b whose value is not used -> remove
        selfAssignment.delete();
      }
      return;
    }

    // simple assignment
    final RAssignmentExpression assignment =
        RAssignmentExpressionNavigator.getAssignmentByLeftPart(identifier);
    // Only assignments that form a whole statement are touched; an assignment nested inside
    // another expression is left as it is.
    if (assignment != null && RubyPsiUtil.getStatement(assignment) == assignment) {
      final RPsiElement value = assignment.getValue();
      // With no value, nothing can stand in for the assignment, so it is deleted even when it is
      // the last statement.
      if (canBeDeleted(assignment) || value == null) {
        // value is not used -> remove
        assignment.delete();
      } else {
        // a = 1 -> 1
        assignment.replace(value);
      }
    }
  }

  // Deletable unless it is the last statement of a block or method body, where its value is the result
  private static boolean canBeDeleted(final RAssignmentExpression assignment) {
    // Searches for the nearest enclosing code block first, then a block statement, then a method.
    // Top-level code has none of these, and its assignments are always deletable.
    RPsiElement owner = PsiTreeUtil.getParentOfType(assignment, RCodeBlock.class);
    if (owner == null) {
      owner = PsiTreeUtil.getParentOfType(assignment, RBlockStatement.class);
    }
    if (owner == null) {
      owner = PsiTreeUtil.getParentOfType(assignment, RMethod.class);
    }
    if (owner == null) return true;

    final RCompoundStatement compoundStatement = RubyPsiUtil.getCompoundStatement(assignment);
    // When no compound statement is found, the assignment counts as deletable. For a method body
    // ending in `a = 1`, the last child is the assignment, so false is returned and the caller
    // keeps `1`.
    return compoundStatement == null || compoundStatement.getLastChild() != assignment;
  }

  public static boolean canBeApplied(PsiElement element) {
    // self-assignment
    final RSelfAssignmentExpression selfAssignment =
        RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(element);
    // Every self-assignment qualifies, because applyFix can always either delete it or rewrite it
    // into an expression.
    if (selfAssignment != null) {
      return true;
    }

    // simple assignment
    final RAssignmentExpression assignment =
        RAssignmentExpressionNavigator.getAssignmentByLeftPart(element);
    // Multi-assignments like `a, b = 1, 2` are excluded, as are assignments that are not a whole
    // statement, since applyFix would do nothing with them.
    if (assignment != null && !(assignment instanceof RMultiAssignmentExpression) && RubyPsiUtil.getStatement(assignment) == assignment) {
      return true;
    }

    return false;
  }
}
