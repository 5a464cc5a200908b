package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;

/**
 * A shift expression (a &lt;&lt; b, a &gt;&gt; b); all behaviour comes from RBinaryExpressionBase.
 */
public class RShiftExpressionImpl extends RBinaryExpressionBase implements RBinaryExpression {
  /**
   * A distinct class, so RShiftExpressionNavigator can tell shifts from other binary expressions
   * by type.
   */
  public RShiftExpressionImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
