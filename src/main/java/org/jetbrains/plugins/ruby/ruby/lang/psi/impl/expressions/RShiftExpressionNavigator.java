/*
 * Maps an element back to the shift expression whose left operand it is.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;

public class RShiftExpressionNavigator {
  private RShiftExpressionNavigator() {
  }

  /**
   * The shift expression (a << b) whose left operand is the element.
   */
  @Nullable
  public static RBinaryExpression getShiftExpressionByLeftPart(@Nullable final PsiElement element) {
    final PsiElement parent = element != null ? element.getParent() : null;
    // The check is against the concrete RShiftExpressionImpl, so other binary expressions give
    // null. In a << b, a gives the expression and b gives null.
    return parent instanceof RShiftExpressionImpl && ((RShiftExpressionImpl)parent).getLeftOperand() == element
           ? (RBinaryExpression)parent : null;
  }
}
