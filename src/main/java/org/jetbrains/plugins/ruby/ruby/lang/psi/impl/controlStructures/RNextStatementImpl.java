package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RNextStatementImpl extends RPsiElementBaseImpl implements RNextStatement {
  public RNextStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
