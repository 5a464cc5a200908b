/*
 * Ruby boolean-negation node, built on RUnaryExpressionBase. Its type is derived from the operand
 * when the operand is an RExpression, and is the plain bool type otherwise. It overrides the
 * visitor dispatch so Ruby visitors receive the negation-specific callback.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RBoolNegExpressionImpl extends RUnaryExpressionBase implements RBoolNegExpression {
    public RBoolNegExpressionImpl(ASTNode node) {
        super(node);
    }

    @Override
    public @NotNull RType getType() {
        // For an RExpression operand, its type goes through RTypeUtil.notType; anything else,
        // including a null operand that fails the instanceof check, yields the bool type.
        final RPsiElement operand = getElement();
        if (operand instanceof RExpression) {
            return RTypeUtil.notType(getProject(), ((RExpression)operand).getType());
        } else {
            return RTypeFactory.createBoolType(getProject());
        }
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor)visitor).visitRBoolNegExpression(this);
        } else {
            super.accept(visitor);
        }
    }
}
