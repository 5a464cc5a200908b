/*
 * Binary expression node that adds no behaviour of its own; everything is inherited from
 * RBinaryExpressionBase.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;

public class RMathBinExpressionImpl extends RBinaryExpressionBase implements RBinaryExpression {

  public RMathBinExpressionImpl(ASTNode node) {
    super(node);
  }
}
