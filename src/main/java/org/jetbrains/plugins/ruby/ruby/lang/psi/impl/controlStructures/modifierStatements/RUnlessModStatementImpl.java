/*
 * Node for command unless condition. Lookups of the command, keyword and condition come from
 * RModifierStatementBase; this class only routes visitors.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * command unless condition
 */
public class RUnlessModStatementImpl extends RModifierStatementBase implements RUnlessModStatement {
  public RUnlessModStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets visitRUnlessModStatement; any other visitor falls back to the
    // superclass, so generic PSI walkers still reach the node.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRUnlessModStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
