/*
 * PSI element for a Ruby command string. It adds nothing to RBaseStringImpl except visitor
 * dispatch.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A command string: `command` or %x(command).
 */
public class RXStringLiteralImpl extends RBaseStringImpl {
  public RXStringLiteralImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get the ordinary string-literal callback, so command strings are visited like
    // any other string. Other visitors fall back to the inherited accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRStringLiteral(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
