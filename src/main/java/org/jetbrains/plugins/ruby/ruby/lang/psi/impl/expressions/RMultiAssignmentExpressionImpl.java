/*
 * Assignment node on top of RAssignmentExpressionBase. Its two flags report whether the object
 * side or the value side is a list of expressions, Ruby visitors go to
 * visitRMultiAssignmentExpression, and the type is delegated to TypeInferenceContext.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RMultiAssignmentExpressionImpl extends RAssignmentExpressionBase implements RMultiAssignmentExpression {

  public RMultiAssignmentExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRMultiAssignmentExpression(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public boolean isMultiObject() {
    // True only when getObject returns a list of expressions; a single non-list object gives
    // false.
    return getObject() instanceof RListOfExpressions;
  }

  @Override
  public boolean isMultiValue() {
    // Applies the same test to the value side, so either flag can be true independently of the
    // other.
    return getValue() instanceof RListOfExpressions;
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
