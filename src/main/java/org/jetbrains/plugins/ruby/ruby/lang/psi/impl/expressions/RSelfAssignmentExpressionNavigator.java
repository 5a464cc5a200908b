/*
 * Maps an element back to the self assignment whose target it is, by checking the parent's object.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;

public class RSelfAssignmentExpressionNavigator {
  private RSelfAssignmentExpressionNavigator() {
  }

  /**
   * The self assignment (a += 1) whose left part is the element.
   */
  @Nullable
  public static RSelfAssignmentExpression getSelfAssignmentByLeftPart(@Nullable final PsiElement element) {
    final PsiElement parent = element != null ? element.getParent() : null;
    // For a += 1, a gives the assignment, but 1 gives null because only getObject is compared, by
    // identity.
    return parent instanceof RSelfAssignmentExpression && ((RSelfAssignmentExpression)parent).getObject() == element
           ? (RSelfAssignmentExpression)parent : null;
  }
}
