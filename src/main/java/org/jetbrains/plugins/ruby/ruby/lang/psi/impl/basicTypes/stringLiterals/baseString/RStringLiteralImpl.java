/*
 * PSI element for a plain Ruby string literal. It sends Ruby visitors to visitRStringLiteral,
 * leaves other visitors to the base class, and answers the base class's slash-escaping hook with
 * false.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RStringLiteralImpl extends RBaseStringImpl {

  public RStringLiteralImpl(final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor) visitor).visitRStringLiteral(this);
    else super.accept(visitor);
  }

  /**
   * Overrides the RBaseStringImpl hook so that this literal kind reports that a slash does not
   * need escaping.
   */
  @Override
  protected boolean slashMustBeEscaped() {
    return false;
  }

}
