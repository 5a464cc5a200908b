package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RRetryStatementImpl extends RPsiElementBaseImpl implements RRetryStatement {
  public RRetryStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
