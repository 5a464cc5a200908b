// Stand-in for the host platform's com.intellij.extapi.psi.ASTWrapperPsiElement.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;

/** A PSI element wrapped around a composite tree node. */
public class ASTWrapperPsiElement extends ASTDelegatePsiElement {
  private final ASTNode myNode;

  public ASTWrapperPsiElement(ASTNode node) {
    myNode = node;
  }

  @Override
  public ASTNode getNode() {
    return myNode;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myNode.getElementType() + ")";
  }
}
