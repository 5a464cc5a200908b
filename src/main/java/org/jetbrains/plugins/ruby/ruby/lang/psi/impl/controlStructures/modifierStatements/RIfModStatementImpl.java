/*
 * Node for command if condition. Lookups of the command, keyword and condition come from
 * RModifierStatementBase; this class only routes visitors to their own callback.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * command if condition
 */
public class RIfModStatementImpl extends RModifierStatementBase implements RIfModStatement {
  public RIfModStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets visitRIfModStatement; any other visitor falls back to the superclass, so
    // generic PSI walkers still reach this node.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRIfModStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
