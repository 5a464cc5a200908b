package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RUntilModStatementImpl extends RPsiElementBaseImpl implements RUntilModStatement {
  public RUntilModStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
