/*
 * Quick fix that turns an unused Ruby block parameter, or an unused target of a multiple
 * assignment, into the wildcard `_`. The visitor calls canBeApplied before offering it. applyFix
 * parses a small Ruby snippet that holds `_` in the matching position, takes the wildcard node out
 * of it and swaps it in for the flagged identifier.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class ReplaceWithWildcardFix implements LocalQuickFix {
  @NotNull
  public String getFamilyName() {
    return RBundle.message("inspection.unused.locals.replace.with.wildcard");
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The visitor registers this fix only on RIdentifier elements, so the descriptor's element is
    // the flagged identifier itself.
    RIdentifier identifier = (RIdentifier) descriptor.getPsiElement();
    if (identifier.isBlockParameterDeclaration()) {
      // Parsing `foo() {|_| bar}` in the identifier's context yields a block whose first block
      // argument is a ready-made `_` node to copy.
      RBlockCall blockCall = (RBlockCall) RubyElementFactory.createElementFromText(identifier, "foo() {|_| bar}");
      PsiElement wildcard = blockCall.getBlock().getBlockArguments().getChildren()[0];
      identifier.replace(wildcard);
    }
    RAssignmentExpression assingment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(identifier);
    if (assingment instanceof RMultiAssignmentExpression) {
      RMultiAssignmentExpression multiAssignmentExpression =
        (RMultiAssignmentExpression) RubyElementFactory.createElementFromText(identifier, "_, _ = 1, 2");
      // In `_, _ = 1, 2` the object is the left-hand list, and its first element is the wildcard
      // for a multiple-assignment target.
      PsiElement wildcard = ((RListOfExpressions) multiAssignmentExpression.getObject()).getFirstElement();
      identifier.replace(wildcard);
    }
  }

  /**
   * Checks the same two cases that applyFix handles, so the fix is offered only where one of them
   * will match.
   */
  public static boolean canBeApplied(RIdentifier id) {
    if (id.isBlockParameterDeclaration()) return true;
    RAssignmentExpression assingment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(id);
    return (assingment instanceof RMultiAssignmentExpression);
  }
}
