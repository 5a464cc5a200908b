/*
 * Element type for Ruby identifiers that may also be method calls. It builds RIdentifierImpl from
 * an AST node or from a stub, and it hands itself to both the stub and the stub-based PSI so that
 * each keeps a reference to this type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RIdentifierStub;

public class RIdentifierStubElementType extends RPossibleCallStubElementType<RIdentifierStub, RIdentifierImpl> {
  /**
   * The debug name is kept locally so that toString can return it.
   */
  private final String myDebugName;

  public RIdentifierStubElementType(final String debugName) {
    super(debugName);
    myDebugName = debugName;
  }

  @Override
  protected RIdentifierStub createStub(final StubElement parentStub, final String command, final RubyCallType.Data<?> callStorage) {
    return new RIdentifierStub(parentStub, command, callStorage, this);
  }

  @Override
  public PsiElement createElement(final ASTNode node) {
    return new RIdentifierImpl(node);
  }

  @Override
  public RIdentifierImpl createPsi(@NotNull final RIdentifierStub stub) {
    return new RIdentifierImpl(stub, this);
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
