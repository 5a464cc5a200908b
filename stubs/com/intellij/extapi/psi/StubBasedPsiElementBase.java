// Stand-in for the host platform's com.intellij.extapi.psi.StubBasedPsiElementBase.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;

/**
 * A PSI element that may stand on a stub. The stand-in host indexes from the trees, so the elements
 * that the code meets stand on tree nodes and have no stub.
 */
public class StubBasedPsiElementBase<T extends StubElement> extends ASTDelegatePsiElement {
  private volatile T myStub;
  private volatile ASTNode myNode;
  private final IElementType myElementType;

  public StubBasedPsiElementBase(T stub, IStubElementType nodeType) {
    myStub = stub;
    myElementType = nodeType;
  }

  public StubBasedPsiElementBase(ASTNode node) {
    myNode = node;
    myElementType = node.getElementType();
  }

  @Override
  public ASTNode getNode() {
    // Loads no tree, unlike the platform; with no node to reach, it throws.
    ASTNode node = myNode;
    if (node == null) {
      PsiElement psi = myStub == null ? null : myStub.getPsi();
      if (psi != null && psi != this) node = psi.getNode();
      if (node == null) throw new IllegalStateException("Element has neither a tree node nor a stub with one: " + this);
      myNode = node;
    }
    return node;
  }

  public void setNode(ASTNode node) {
    myNode = node;
  }

  /**
   * Stays set after the node is known; the platform then gives null.
   */
  public T getStub() {
    return myStub;
  }

  public T getGreenStub() {
    return myStub;
  }

  @SuppressWarnings("unchecked")
  public IStubElementType getElementType() {
    if (!(myElementType instanceof IStubElementType)) {
      throw new AssertionError("Not a stub type: " + myElementType + " in " + getClass());
    }
    return (IStubElementType)myElementType;
  }

  /** The parent through the stub when there is one, else through the tree. */
  protected PsiElement getParentByStub() {
    T stub = getStub();
    if (stub != null && stub.getParentStub() != null) return stub.getParentStub().getPsi();
    return getParent();
  }

  /** The nearest ancestor of the class, through the stubs while there are stubs, else through the tree. */
  protected <E extends PsiElement> E getStubOrPsiParentOfType(Class<E> parentClass) {
    T stub = getStub();
    if (stub != null) {
      for (StubElement<?> parent = stub.getParentStub(); parent != null; parent = parent.getParentStub()) {
        if (parentClass.isInstance(parent.getPsi())) return parentClass.cast(parent.getPsi());
      }
      return null;
    }
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, parentClass);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myElementType + ")";
  }
}
