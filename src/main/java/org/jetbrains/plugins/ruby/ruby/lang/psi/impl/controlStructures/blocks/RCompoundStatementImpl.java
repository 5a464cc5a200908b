package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RCompoundStatementImpl extends RPsiElementBaseImpl implements RCompoundStatement {
  public RCompoundStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
