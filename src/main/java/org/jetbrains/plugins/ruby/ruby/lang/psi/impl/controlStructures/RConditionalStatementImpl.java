package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RConditionalStatementImpl extends RPsiElementBaseImpl implements RConditionalStatement {
  public RConditionalStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
