package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.words;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * %I(a #{b}), symbols with substitutions.
 */
public class RDSymbolsImpl extends RAbstractWords {
  public RDSymbolsImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get the dedicated visitRDSymbols callback. Any other visitor goes through the
    // inherited accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRDSymbols(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
