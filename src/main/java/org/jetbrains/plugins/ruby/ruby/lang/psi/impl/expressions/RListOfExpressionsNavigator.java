/*
 * Static lookups from a child element up to the list of expressions that directly contains it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

public class RListOfExpressionsNavigator {

  @Nullable
  public static RListOfExpressions getByPsiElement(@NotNull PsiElement expression) {
    // Only the parent's type is checked, so any direct child qualifies, whatever its own kind or
    // position.
    PsiElement parent = expression.getParent();
    if (parent instanceof RListOfExpressions) {
      return (RListOfExpressions)parent;
    }
    else {
      return null;
    }
  }

  @Nullable
  public static RListOfExpressions getByFirstPsiElement(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof RListOfExpressions) {
      RListOfExpressions list = (RListOfExpressions)parent;
      // This compares identity against getFirstElement, so a leading token or a heredoc value node
      // never matches.
      if (list.getFirstElement() == element) return list;
    }
    return null;
  }
}
