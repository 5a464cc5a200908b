/*
 * PSI element for a one-character string literal, built from a parsed node; to Ruby visitors it
 * presents itself as an ordinary string literal.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.impl.basicTypes.stringLiterals;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RStringLiteralBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.basicTypes.stringLiterals.ROneCharacterString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A one-character string: ?a.
 */
public class ROneCharacterStringImpl extends RStringLiteralBase implements ROneCharacterString {
  public ROneCharacterStringImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets it through visitRStringLiteral, so code written for string literals also
    // covers this form; any other visitor gets the base class's dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRStringLiteral(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
