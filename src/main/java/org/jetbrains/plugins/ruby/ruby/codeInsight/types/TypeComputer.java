package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * Computes the type of an expression.
 */
@FunctionalInterface
public interface TypeComputer {
  RType computeType(@NotNull RExpression expression);

  /**
   * A computer that answers for the expressions inside the holder with the inner computer (the
   * holder's analysis under way) and for all others with the outer one.
   */
  @NotNull
  static TypeComputer createTypeComputerWithContext(@NotNull ControlFlowHolder holder,
                                                    @NotNull TypeComputer outer,
                                                    @NotNull TypeComputer inner) {
    // Not strict: the holder itself counts as inside and goes to the inner computer. The check
    // runs on every call.
    return expression -> PsiTreeUtil.isAncestor(holder, expression, false)
                         ? inner.computeType(expression)
                         : outer.computeType(expression);
  }
}
