/*
 * Binary-expression node for ranges. Operand handling comes from RBinaryExpressionBase, the type
 * is delegated to TypeInferenceContext, and Ruby visitors are routed to visitRRangeExpression,
 * while any other visitor gets the inherited accept handling instead.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RRangeExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RRangeExpressionImpl extends RBinaryExpressionBase implements RRangeExpression {

  public RRangeExpressionImpl(ASTNode node) {super(node);}

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRRangeExpression(this);
    }
    else super.accept(visitor);
  }
}
