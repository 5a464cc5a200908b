/*
 * PSI class for a brace code block that adds only visitor dispatch to the shared block behaviour
 * of RCodeBlockBase and the RWrapAndIndentCOMPSTMT formatter model type. Unlike the block call
 * classes, its stub constructor takes the stub element type from the caller.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCodeBlockStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI element for a { ... } block; it can be built from a parse tree node or from a stub.
 */
public class RBraceCodeBlockImpl extends RCodeBlockBase implements RBraceCodeBlock, RWrapAndIndentCOMPSTMT {
  public RBraceCodeBlockImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public RBraceCodeBlockImpl(@NotNull final RCodeBlockStub stub, @NotNull final IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get visitRBraceCodeBlock; any other visitor goes on to the base dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRBraceCodeBlock(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
