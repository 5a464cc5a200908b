/*
 * Maps an operand back to the binary expression that holds it directly, checking the parent's left
 * and right operands.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;

public class RBinaryExpressionNavigator {
  private RBinaryExpressionNavigator() {
  }

  /**
   * The binary expression that has the element as its left or right operand.
   */
  @Nullable
  public static RBinaryExpression getBinaryExpressionByOperand(@Nullable final PsiElement element) {
    final PsiElement parent = element != null ? element.getParent() : null;
    if (parent instanceof RBinaryExpression) {
      final RBinaryExpression expression = (RBinaryExpression)parent;
      // Identity comparison: for a + b, both a and b give the expression, while the operator
      // token, though also a child, gives null.
      if (expression.getLeftOperand() == element || expression.getRightOperand() == element) {
        return expression;
      }
    }
    // Reached for a null element, for a parent that is not a binary expression, and for a child
    // that is neither operand.
    return null;
  }
}
