package org.jetbrains.plugins.ruby.ruby;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;

/**
 * Looks through the parentheses around an expression.
 */
public final class RubyParenthesesExpressionUtil {
  private RubyParenthesesExpressionUtil() {
  }

  /**
   * The expression inside the parentheses, any number of them: for ((a)) it is a. A group of
   * several statements gives its compound statement, an empty group itself; anything that is not
   * a group is returned as it is.
   */
  @Nullable
  public static PsiElement getExpression(@Nullable PsiElement element) {
    while (element instanceof RGroupedExpression) {
      PsiElement inner = ((RGroupedExpression)element).getExpression();
      if (inner instanceof RCompoundStatement) {
        final List<RPsiElement> statements = ((RCompoundStatement)inner).getStatements();
        // "(a; b)" gives the compound statement of a and b; "(a)" unwraps to a and the loop goes
        // on.
        if (statements.size() != 1) return inner;
        inner = statements.get(0);
      }
      // An empty group has no inner expression, so the group itself is the answer.
      if (inner == null) return element;
      element = inner;
    }
    return element;
  }
}
