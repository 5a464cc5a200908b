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

  /** The PSI of the child stubs of the type. */
  @SuppressWarnings("unchecked")
  default <E extends PsiElement> E[] getChildrenByType(com.intellij.psi.tree.IElementType elementType, E[] array) {
    java.util.List<E> result = new java.util.ArrayList<>();
    for (StubElement child : getChildrenStubs()) {
      if (child.getStubType() == elementType) result.add((E)child.getPsi());
    }
    return result.toArray(array);
  }
}
