package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRedoStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RRedoStatementImpl extends RPsiElementBaseImpl implements RRedoStatement {
  public RRedoStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
