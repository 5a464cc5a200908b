/*
 * Final PSI element built only from a syntax tree node, whose single behavior is visitor dispatch.
 * A RubyElementVisitor receives visitRHashToArguments, and any other visitor goes through the
 * superclass accept, so it needs no stub constructor.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RHashToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public final class RHashToArgumentsImpl extends RPsiElementBaseImpl implements RHashToArguments {

  public RHashToArgumentsImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRHashToArguments(this);
    } else {
      super.accept(visitor);
    }
  }
}
