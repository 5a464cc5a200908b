package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RUnaryExpressionImpl extends RPsiElementBaseImpl implements RUnaryExpression {
  public RUnaryExpressionImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
