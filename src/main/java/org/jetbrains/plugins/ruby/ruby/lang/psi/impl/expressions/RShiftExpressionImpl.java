package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RShiftExpressionImpl extends RPsiElementBaseImpl {
  public RShiftExpressionImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
