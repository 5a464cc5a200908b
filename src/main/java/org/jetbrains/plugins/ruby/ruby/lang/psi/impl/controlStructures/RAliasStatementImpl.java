package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RAliasStatementImpl extends RPsiElementBaseImpl implements RAliasStatement {
  public RAliasStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
