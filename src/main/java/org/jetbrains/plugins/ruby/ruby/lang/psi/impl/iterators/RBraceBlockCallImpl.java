/*
 * Concrete brace-block call. The tree constructor wraps a parsed node, and the stub constructor
 * always uses the BRACE_BLOCK_CALL stub element type, so an element rebuilt from a stub keeps its
 * brace kind.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A call with a { ... } block.
 */
public class RBraceBlockCallImpl extends RBlockCallBase implements RBraceBlockCall {
  public RBraceBlockCallImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public RBraceBlockCallImpl(@NotNull final RBlockCallStub stub) {
    super(stub, RubyStubElementTypes.BRACE_BLOCK_CALL);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get visitRBraceBlockCall and not the base visitRBlockCall. Other visitors pass
    // through the base class to the generic dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRBraceBlockCall(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
