/*
 * Container base that prefers stub data. The FQN comes from the green stub when one is present, so
 * the AST need not be loaded; otherwise the superclass computes it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders;

import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.CheckUtil;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;

public abstract class RStubBasedContainerBase<Stub extends RContainerStub<?>> extends RContainerBase<Stub> {
  public RStubBasedContainerBase(ASTNode node) {
    super(node);
  }

  protected RStubBasedContainerBase(Stub stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @NotNull
  @Override
  public FQN getFQN() {
    RContainerStub stub = getGreenStub();
    if (stub != null) {
      return stub.getFQN();
    }
    // No green stub, so the name comes from the superclass implementation.
    return super.getFQN();
  }

  @Override
  public void checkDelete() throws IncorrectOperationException {
    // The only precondition checked for deletion is that the element is writable.
    CheckUtil.checkWritable(this);
  }
}
