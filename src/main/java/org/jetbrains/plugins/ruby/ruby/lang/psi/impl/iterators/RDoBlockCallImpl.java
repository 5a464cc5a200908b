/*
 * Concrete do ... end block call. Its stub constructor always uses the DO_BLOCK_CALL stub element
 * type, which keeps do-block calls apart from brace ones when they are rebuilt from stubs.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A call with a do ... end block.
 */
public class RDoBlockCallImpl extends RBlockCallBase implements RDoBlockCall {
  public RDoBlockCallImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public RDoBlockCallImpl(@NotNull final RBlockCallStub stub) {
    super(stub, RubyStubElementTypes.DO_BLOCK_CALL);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get visitRDoBlockCall and not the base visitRBlockCall; other visitors pass
    // through the base class to the generic dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRDoBlockCall(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
