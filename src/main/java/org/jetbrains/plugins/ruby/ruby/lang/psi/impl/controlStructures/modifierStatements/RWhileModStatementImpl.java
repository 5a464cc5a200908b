/*
 * Node for command while condition. In RModifierStatementBase, getLoopBody returns the command,
 * which repeats while the condition holds; this class only routes visitors.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * command while condition
 */
public class RWhileModStatementImpl extends RModifierStatementBase implements RWhileModStatement {
  public RWhileModStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets visitRWhileModStatement; any other visitor falls back to the
    // superclass's generic handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRWhileModStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
