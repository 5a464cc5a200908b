// Stand-in for the host platform's com.intellij.psi.impl.source.tree.CompositeElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

/** An inner node of the tree; its text is its children's text. */
public class CompositeElement extends TreeElement {
  TreeElement myFirstChild;
  TreeElement myLastChild;
  private volatile String myCachedText;
  private volatile int myCachedLength = -1;
  private volatile boolean myChildOffsetsCounted;
  private volatile PsiElement myWrapper;

  public CompositeElement(IElementType type) {
    super(type);
  }

  @Override
  public TreeElement getFirstChildNode() {
    return myFirstChild;
  }

  @Override
  public TreeElement getLastChildNode() {
    return myLastChild;
  }

  @Override
  public CharSequence getChars() {
    String text = myCachedText;
    if (text == null) {
      StringBuilder sb = new StringBuilder();
      for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
        sb.append(child.getChars());
      }
      myCachedText = text = sb.toString();
    }
    return text;
  }

  @Override
  public int getTextLength() {
    int length = myCachedLength;
    if (length < 0) {
      length = 0;
      for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
        length += child.getTextLength();
      }
      myCachedLength = length;
    }
    return length;
  }

  void clearCaches() {
    myCachedText = null;
    myCachedLength = -1;
    myChildOffsetsCounted = false;
  }

  /** Counts the offsets of the children in this node, once until its text changes. */
  void countChildOffsets() {
    if (myChildOffsetsCounted) return;
    int offset = 0;
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      child.myStartOffsetInParent = offset;
      offset += child.getTextLength();
    }
    myChildOffsetsCounted = true;
  }

  public PsiElement findPsiChildByType(IElementType type) {
    ASTNode node = findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  public PsiElement findPsiChildByType(TokenSet types) {
    ASTNode node = findChildByType(types);
    return node == null ? null : node.getPsi();
  }

  @Override
  public PsiElement getPsi() {
    if (this instanceof PsiElement) return (PsiElement)this;
    PsiElement wrapper = myWrapper;
    if (wrapper == null) {
      synchronized (this) {
        wrapper = myWrapper;
        if (wrapper == null) {
          myWrapper = wrapper = createPsiNoLock();
        }
      }
    }
    return wrapper;
  }

  /** The PSI for this node: made by the parser definition of the node type's language. */
  protected PsiElement createPsiNoLock() {
    // With no parser definition for the language, or a null element from it, this stub wraps the
    // node in an ASTWrapperPsiElement; the platform's CompositeElement gives null there.
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getElementType().getLanguage());
    PsiElement psi = definition == null ? null : definition.createElement(this);
    return psi != null ? psi : new ASTWrapperPsiElement(this);
  }

  public void setPsi(PsiElement psi) {
    myWrapper = psi;
  }

  protected PsiElement getCachedPsi() {
    return myWrapper;
  }

  // ---- changes ----

  @Override
  public void addChild(ASTNode child) {
    addChild(child, null);
  }

  @Override
  public void addChild(ASTNode child, ASTNode anchorBefore) {
    TreeElement node = (TreeElement)child;
    if (node.myParent != null) node.myParent.removeChild(node);
    TreeElement before = (TreeElement)anchorBefore;
    getFirstChildNode(); // a lazy node gets its children first
    node.myParent = this;
    if (before == null) {
      node.myPrev = myLastChild;
      node.myNext = null;
      if (myLastChild != null) myLastChild.myNext = node;
      else myFirstChild = node;
      myLastChild = node;
    }
    else {
      if (before.myParent != this) throw new IllegalArgumentException("The anchor is not a child of this node");
      node.myNext = before;
      node.myPrev = before.myPrev;
      if (before.myPrev != null) before.myPrev.myNext = node;
      else myFirstChild = node;
      before.myPrev = node;
    }
    changed();
    com.intellij.psi.impl.source.PostprocessReformattingAspect.nodeAdded(node);
  }

  /** Appends a child while a tree is being built, without other bookkeeping. */
  public void rawAddChildren(TreeElement first) {
    for (TreeElement e = first; e != null; ) {
      TreeElement next = e.myNext;
      e.myParent = this;
      e.myPrev = myLastChild;
      e.myNext = null;
      if (myLastChild != null) myLastChild.myNext = e;
      else myFirstChild = e;
      myLastChild = e;
      e = next;
    }
    clearCaches();
  }

  @Override
  public void addLeaf(IElementType leafType, CharSequence leafText, ASTNode anchorBefore) {
    addChild(ASTFactory.leaf(leafType, leafText), anchorBefore);
  }

  @Override
  public void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore) {
    ASTNode child = firstChild;
    while (child != null && child != firstChildToNotAdd) {
      ASTNode next = child.getTreeNext();
      addChild(child, anchorBefore);
      child = next;
    }
  }

  /** Removes a child as a PSI delete does. */
  public void deleteChildInternal(ASTNode child) {
    // This stub only unlinks the child, while the platform's CompositeElement removes it through
    // CodeEditUtil.removeChild, with that utility's formatting bookkeeping.
    removeChild(child);
  }

  @Override
  public void removeChild(ASTNode child) {
    TreeElement node = (TreeElement)child;
    if (node.myParent != this) throw new IllegalArgumentException("Not a child of this node: " + child);
    if (node.myPrev != null) node.myPrev.myNext = node.myNext;
    else myFirstChild = node.myNext;
    if (node.myNext != null) node.myNext.myPrev = node.myPrev;
    else myLastChild = node.myPrev;
    node.myParent = null;
    node.myNext = null;
    node.myPrev = null;
    changed();
  }

  @Override
  public void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep) {
    ASTNode child = firstNodeToRemove;
    while (child != null && child != firstNodeToKeep) {
      ASTNode next = child.getTreeNext();
      removeChild(child);
      child = next;
    }
  }

  @Override
  public void replaceChild(ASTNode oldChild, ASTNode newChild) {
    if (oldChild == newChild) return;
    TreeElement newNode = (TreeElement)newChild;
    if (newNode.myParent != null) newNode.myParent.removeChild(newNode);
    ASTNode next = oldChild.getTreeNext();
    removeChild(oldChild);
    addChild(newChild, next);
  }

  @Override
  public void replaceAllChildrenToChildrenOf(ASTNode anotherParent) {
    removeRange(getFirstChildNode(), null);
    ASTNode child = anotherParent.getFirstChildNode();
    while (child != null) {
      ASTNode next = child.getTreeNext();
      anotherParent.removeChild(child);
      addChild(child);
      child = next;
    }
  }

  private void changed() {
    clearCaches();
    subtreeChanged();
    for (CompositeElement e = this; e != null; e = e.myParent) {
      if (e.myWrapper instanceof com.intellij.extapi.psi.ASTDelegatePsiElement psi) psi.subtreeChanged();
    }
    FileElement root = getTreeRoot();
    if (root != null) root.treeChanged();
  }

  @Override
  protected CompositeElement clone() {
    CompositeElement clone = cloneWithoutChildren();
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      clone.rawAddChildren(child.clone());
    }
    return clone;
  }

  /** A copy of this node with no children yet. */
  protected CompositeElement cloneWithoutChildren() {
    CompositeElement clone = (CompositeElement)super.clone();
    clone.myWrapper = null;
    clone.myFirstChild = null;
    clone.myLastChild = null;
    clone.clearCaches();
    return clone;
  }
}
