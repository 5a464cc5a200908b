package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RBreakStatementImpl extends RPsiElementBaseImpl implements RBreakStatement {
  public RBreakStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
