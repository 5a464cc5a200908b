/*
 * Assignment node on top of RAssignmentExpressionBase that adds only a type lookup through
 * TypeInferenceContext and a visitor hook.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RSelfAssignmentExpressionImpl extends RAssignmentExpressionBase implements RSelfAssignmentExpression {

  public RSelfAssignmentExpressionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby visitors are sent to visitRSelfAssignmentExpression, and every other visitor kind falls
    // through to the inherited accept.
    if(visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRSelfAssignmentExpression(this);
    } else {
      super.accept(visitor);
    }
  }
}
