/*
 * PSI node for a parenthesized expression: Ruby visitors go to visitGroupedExpression, the wrapped
 * expression is the first RPsiElement child, and the type is delegated to TypeInferenceContext.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RGroupedExpressionImpl extends RPsiElementBaseImpl implements RGroupedExpression {

  public RGroupedExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby visitors get the specific callback, and every other visitor falls back to the inherited
    // handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitGroupedExpression(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Nullable
  public RPsiElement getExpression() {
    // Returns the first child that is an RPsiElement, so the parenthesis tokens are skipped, and
    // null when no child of that type exists.
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
