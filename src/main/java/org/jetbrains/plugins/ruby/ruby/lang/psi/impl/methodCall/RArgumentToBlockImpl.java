/*
 * PSI element built only from a syntax tree node, whose single behavior is visitor dispatch. A
 * RubyElementVisitor receives visitRArgumentToBlock, and any other visitor falls back to the
 * superclass accept, so generic PSI walkers still see it as an ordinary element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArgumentToBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RArgumentToBlockImpl extends RPsiElementBaseImpl implements RArgumentToBlock {

  public RArgumentToBlockImpl(ASTNode astNode) {
    super(astNode);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRArgumentToBlock(this);
    } else {
      super.accept(visitor);
    }
  }
}
