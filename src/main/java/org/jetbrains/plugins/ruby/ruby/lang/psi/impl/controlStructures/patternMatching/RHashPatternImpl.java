/*
 * Hash pattern node in case/in matching. It shares RArrayPatternBaseImpl with array patterns; this
 * class only routes visitors to visitRHashPattern.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RHashPattern;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A hash pattern: in {name:, age:} or in Person(name:).
 */
public class RHashPatternImpl extends RArrayPatternBaseImpl implements RHashPattern {
  public RHashPatternImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets the hash pattern callback; any other visitor falls back to the
    // superclass's generic PSI handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRHashPattern(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
