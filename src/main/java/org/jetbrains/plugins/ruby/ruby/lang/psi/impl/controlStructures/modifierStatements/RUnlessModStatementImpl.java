package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RUnlessModStatementImpl extends RPsiElementBaseImpl implements RUnlessModStatement {
  public RUnlessModStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
