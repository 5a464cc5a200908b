package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RReturnStatementImpl extends RPsiElementBaseImpl implements RReturnStatement {
  public RReturnStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
