package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RCaseStatementImpl extends RPsiElementBaseImpl implements RCaseStatement {
  public RCaseStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
