/*
 * Static helper that steps one level up from an element to the grouped expression wrapping it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;

public class RGroupedExpressionNavigator {

  /**
   * No instances are created, since the only lookup is static.
   */
  private RGroupedExpressionNavigator() {
  }

  /**
   * Возвращает выражение в скобках, которое содержит данный элемент
   */
  @Nullable
  public static RGroupedExpression getByExpression(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof RGroupedExpression) {
      RGroupedExpression groupedExpression = (RGroupedExpression)parent;
      // This is an identity check, so the parent counts only when element is exactly what
      // getExpression returns, and a parenthesis token inside the group yields null.
      if (groupedExpression.getExpression() == element) {
        return groupedExpression;
      }
    }
    return null;
  }
}
