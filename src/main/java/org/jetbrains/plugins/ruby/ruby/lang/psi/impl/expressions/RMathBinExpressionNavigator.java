/*
 * Returns the string literal's direct parent when that parent is an RMathBinExpressionImpl, else
 * null; which operand the string is does not matter.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;

public class RMathBinExpressionNavigator {
  @Nullable
  public static RMathBinExpressionImpl getByRBaseString(@NotNull RBaseString string) {
    PsiElement parent = string.getParent();
    if (parent instanceof RMathBinExpressionImpl) {
      return (RMathBinExpressionImpl) parent;
    }
    return null;
  }
}
