// Stand-in for the host platform's com.intellij.psi.impl.source.tree.LeafElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

/** A leaf of the tree: one token and its text. */
public abstract class LeafElement extends TreeElement {
  private CharSequence myText;

  protected LeafElement(IElementType type, CharSequence text) {
    super(type);
    myText = text.toString();
  }

  @Override
  public CharSequence getChars() {
    return myText;
  }

  @Override
  public String getText() {
    return myText.toString();
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }

  /** Replaces this leaf in its parent by a leaf of the same type with the new text. */
  public LeafElement replaceWithText(String newText) {
    // The new leaf is a clone of this one and keeps its class, while the platform builds a fresh
    // leaf of the type through ASTFactory.
    LeafElement copy = (LeafElement)clone();
    copy.myText = newText;
    if (myParent != null) myParent.replaceChild(this, copy);
    return copy;
  }

  @Override
  public PsiElement getPsi() {
    return this instanceof PsiElement ? (PsiElement)this : null;
  }

  @Override
  public void addChild(ASTNode child) {
    throw new IncorrectOperationException("A leaf has no children");
  }

  @Override
  public void addChild(ASTNode child, ASTNode anchorBefore) {
    throw new IncorrectOperationException("A leaf has no children");
  }

  @Override
  public void addLeaf(IElementType leafType, CharSequence leafText, ASTNode anchorBefore) {
    throw new IncorrectOperationException("A leaf has no children");
  }

  @Override
  public void removeChild(ASTNode child) {
    throw new IncorrectOperationException("A leaf has no children");
  }

  @Override
  public void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep) {
    throw new IncorrectOperationException("A leaf has no children");
  }

  @Override
  public void replaceChild(ASTNode oldChild, ASTNode newChild) {
    throw new IncorrectOperationException("A leaf has no children");
  }

  @Override
  public void replaceAllChildrenToChildrenOf(ASTNode anotherParent) {
    throw new IncorrectOperationException("A leaf has no children");
  }

  @Override
  public void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore) {
    throw new IncorrectOperationException("A leaf has no children");
  }

  @Override
  public String toString() {
    return getElementType() + "('" + myText + "')";
  }
}
