// Stand-in for the host platform's com.intellij.psi.stubs.StubElement.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.List;

/** A light copy of a PSI element's data that an index keeps, in a tree of stubs. */
public interface StubElement<T extends PsiElement> {
  IStubElementType getStubType();

  StubElement getParentStub();

  List<StubElement> getChildrenStubs();

  T getPsi();

  <P extends PsiElement, S extends StubElement<P>> S findChildStubByType(IStubElementType<S, P> elementType);

  <E extends PsiElement> E getParentStubOfType(Class<E> parentClass);
}
