/*
 * Node for command until condition. In RModifierStatementBase, getLoopBody returns the command,
 * which repeats until the condition holds; this class only routes visitors.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * command until condition
 */
public class RUntilModStatementImpl extends RModifierStatementBase implements RUntilModStatement {
  public RUntilModStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets visitRUntilModStatement; any other visitor falls back to the
    // superclass's generic handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRUntilModStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
