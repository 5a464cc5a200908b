/*
 * Pattern guarded by unless. Its parts come from RGuardedPatternBaseImpl; this class only routes
 * visitors.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RUnlessGuardedPattern;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A pattern with an unless guard: in pattern unless condition.
 */
public class RUnlessGuardedPatternImpl extends RGuardedPatternBaseImpl implements RUnlessGuardedPattern {
  public RUnlessGuardedPatternImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // This calls the same callback as the if form, so visitRGuardedPattern receives both kinds.
    // Check the node class when the guard's sense matters.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRGuardedPattern(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
