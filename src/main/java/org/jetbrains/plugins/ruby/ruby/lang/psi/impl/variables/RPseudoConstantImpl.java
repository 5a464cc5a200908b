package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;

public class RPseudoConstantImpl extends RPsiElementBaseImpl implements RPseudoConstant {
  public RPseudoConstantImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
