package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RRescueModStatementImpl extends RPsiElementBaseImpl implements RRescueModStatement {
  public RRescueModStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
