package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RIfStatementImpl extends RPsiElementBaseImpl implements RIfStatement {
  public RIfStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
