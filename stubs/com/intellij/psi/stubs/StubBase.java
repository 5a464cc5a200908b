// Stand-in for the host platform's com.intellij.psi.stubs.StubBase.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** A stub that joins its parent's children when made. */
public abstract class StubBase<T extends PsiElement> implements StubElement<T> {
  private final StubElement myParent;
  private final IStubElementType myElementType;
  private final List<StubElement> myChildren = new ArrayList<>();
  private volatile T myPsi;

  @SuppressWarnings("unchecked")
  protected StubBase(StubElement parent, IStubElementType elementType) {
    myParent = parent;
    myElementType = elementType;
    if (parent instanceof StubBase) ((StubBase<?>)parent).myChildren.add(this);
  }

  @Override
  public IStubElementType getStubType() {
    return myElementType;
  }

  @Override
  public StubElement getParentStub() {
    return myParent;
  }

  @Override
  public List<StubElement> getChildrenStubs() {
    return myChildren;
  }

  /** The PSI the stub was made from, or one the element type makes from the stub. */
  @Override
  @SuppressWarnings("unchecked")
  public T getPsi() {
    T psi = myPsi;
    if (psi == null && myElementType != null) {
      myPsi = psi = (T)myElementType.createPsi(this);
    }
    return psi;
  }

  public void setPsi(T psi) {
    myPsi = psi;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <P extends PsiElement, S extends StubElement<P>> S findChildStubByType(IStubElementType<S, P> elementType) {
    for (StubElement child : myChildren) {
      if (child.getStubType() == elementType) return (S)child;
    }
    return null;
  }

  @Override
  public <E extends PsiElement> E getParentStubOfType(Class<E> parentClass) {
    for (StubElement parent = myParent; parent != null; parent = parent.getParentStub()) {
      PsiElement psi = parent.getPsi();
      if (parentClass.isInstance(psi)) return parentClass.cast(psi);
    }
    return null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}
