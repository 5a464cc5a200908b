/*
 * Array pattern node in case/in matching. Its contents come from RArrayPatternBaseImpl; this class
 * only routes visitors to visitRArrayPattern.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RArrayPattern;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * An array pattern: in [a, *rest] or in Point[x, y].
 */
public class RArrayPatternImpl extends RArrayPatternBaseImpl implements RArrayPattern {
  public RArrayPatternImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets the array pattern callback; any other visitor falls back to the
    // superclass's generic PSI handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRArrayPattern(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
