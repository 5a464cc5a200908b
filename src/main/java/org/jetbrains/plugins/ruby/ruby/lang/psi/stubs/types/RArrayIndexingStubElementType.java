/*
 * Stub element type for array-indexing expressions. It reuses the call-stub machinery of
 * RPossibleCallStubElementType and supplies only the concrete stub class and the PSI classes.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RArrayIndexingImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RArrayIndexingStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RArrayIndexingStubImpl;

public class RArrayIndexingStubElementType extends RPossibleCallStubElementType<RArrayIndexingStub, RArrayIndexing> {
  public RArrayIndexingStubElementType(String debugName) {
    super(debugName);
  }

  @Override
  protected RArrayIndexingStub createStub(StubElement StubElement, String command, RubyCallType.Data<?> data) {
    return new RArrayIndexingStubImpl(StubElement, command, data);
  }

  @Override
  public PsiElement createElement(final ASTNode node) {
    // The node-based constructor is used when PSI is built from a parsed tree, and createPsi below
    // is used when it is rebuilt from a stored stub.
    return new RArrayIndexingImpl(node);
  }

  @Override
  public RArrayIndexing createPsi(final @NotNull RArrayIndexingStub stub) {
    return new RArrayIndexingImpl(stub);
  }
}
