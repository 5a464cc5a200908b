/*
 * PSI element for one kind of Ruby string literal. It routes Ruby visitors to visitRDStringLiteral
 * and any other visitor to the base accept. It is also marked as a RubySuppressionHolder, and its
 * string behaviour comes from RBaseStringImpl.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RDStringLiteralImpl extends RBaseStringImpl implements RubySuppressionHolder {

  public RDStringLiteralImpl(final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor) visitor).visitRDStringLiteral(this);
    else super.accept(visitor);
  }
}
