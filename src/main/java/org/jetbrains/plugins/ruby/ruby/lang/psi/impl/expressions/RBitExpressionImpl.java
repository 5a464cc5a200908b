/*
 * Bit-operator node that adds nothing of its own: operator, operands, reference and type all come
 * from RBinaryExpressionBase.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;

public class RBitExpressionImpl extends RBinaryExpressionBase implements RBinaryExpression {
    public RBitExpressionImpl(ASTNode node) {
        super(node);
    }


}
