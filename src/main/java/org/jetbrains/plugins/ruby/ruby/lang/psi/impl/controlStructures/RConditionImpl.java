package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * The condition of an if, unless, while, until, for, ternary or modifier statement: the expression it holds.
 */
public class RConditionImpl extends RPsiElementBaseImpl implements RCondition {
  public RConditionImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get visitRCondition; any other visitor is handed to the base class dispatch
    // instead.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRCondition(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
