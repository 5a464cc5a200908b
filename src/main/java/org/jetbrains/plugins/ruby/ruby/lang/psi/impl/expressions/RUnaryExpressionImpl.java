/*
 * Node for unary operators. Operand and operator lookups come from RUnaryExpressionBase: the
 * operand is the first RPsiElement child, and the operator is the first child when that child is
 * not an operand. This class routes visitors and delegates typing.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A unary expression: -a, +a, ~a.
 */
public class RUnaryExpressionImpl extends RUnaryExpressionBase {
  public RUnaryExpressionImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets visitRUnaryExpression; any other visitor falls back to the superclass's
    // generic handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRUnaryExpression(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public RType getType() {
    // The type is returned from TypeInferenceContext, which stores or computes it for this
    // element, rather than derived from the operator here.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
