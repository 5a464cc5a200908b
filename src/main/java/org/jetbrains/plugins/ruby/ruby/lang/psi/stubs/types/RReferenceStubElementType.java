/*
 * One element type class serves both dot and colon references. The PSI class given to the
 * constructor decides whether createElement and createPsi build an RDotReferenceImpl or an
 * RColonReferenceImpl. Stub creation, storage and indexing come from RPossibleCallStubElementType.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RColonReferenceImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RDotReferenceImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RReferenceStub;

public class RReferenceStubElementType extends RPossibleCallStubElementType<RReferenceStub, RReferenceBase> {
  private final String myDebugName;
  private final Class<? extends PsiElement> myPsiElementClass;

  public RReferenceStubElementType(final String debugName, Class<? extends PsiElement> aClass) {
    super(debugName);
    myDebugName = debugName;
    myPsiElementClass = aClass;
  }

  @Override
  protected RReferenceStub createStub(final StubElement parentStub, final String command, final RubyCallType.Data<?> callStorage) {
    return new RReferenceStub(parentStub, command, callStorage, this);
  }

  @Override
  public RReferenceBase createElement(final ASTNode node) {
    return isDotReference() ? new RDotReferenceImpl(node) : new RColonReferenceImpl(node);
  }

  @Override
  public RReferenceBase createPsi(@NotNull final RReferenceStub stub) {
    return isDotReference() ? new RDotReferenceImpl(stub) : new RColonReferenceImpl(stub);
  }

  /**
   * Exact class identity, so only RDotReferenceImpl.class itself selects dot references; any other
   * class passed in, including a subclass, yields colon references.
   */
  private boolean isDotReference () {
    return myPsiElementClass == RDotReferenceImpl.class;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
