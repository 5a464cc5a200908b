package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RTernaryExpressionImpl extends RPsiElementBaseImpl implements RTernaryExpression {
  public RTernaryExpressionImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
