// Stand-in for the host platform's com.intellij.psi.impl.source.tree.TreeElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A node of the tree, linked to its parent and its siblings. */
public abstract class TreeElement implements ASTNode, Cloneable {
  private IElementType myType;
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;
  int myStartOffsetInParent;
  private Map<Key<?>, Object> myUserData;
  private Map<Key<?>, Object> myCopyableUserData;

  protected TreeElement(IElementType type) {
    myType = type;
  }

  @Override
  public IElementType getElementType() {
    return myType;
  }

  @Override
  public String getText() {
    return getChars().toString();
  }

  @Override
  public boolean textContains(char c) {
    CharSequence chars = getChars();
    for (int i = 0; i < chars.length(); i++) {
      if (chars.charAt(i) == c) return true;
    }
    return false;
  }

  public boolean textMatches(CharSequence text) {
    return getChars().toString().contentEquals(text);
  }

  /** The offset of this node in its parent: the parent counts its children's offsets once, until its text changes. */
  public int getStartOffsetInParent() {
    if (myParent != null) {
      myParent.countChildOffsets();
      return myStartOffsetInParent;
    }
    int offset = 0;
    for (TreeElement prev = myPrev; prev != null; prev = prev.myPrev) {
      offset += prev.getTextLength();
    }
    return offset;
  }

  @Override
  public int getStartOffset() {
    int offset = 0;
    for (TreeElement e = this; e.myParent != null; e = e.myParent) {
      offset += e.getStartOffsetInParent();
    }
    return offset;
  }

  public int getTextOffset() {
    return getStartOffset();
  }

  @Override
  public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public CompositeElement getTreeParent() {
    return myParent;
  }

  @Override
  public TreeElement getTreeNext() {
    return myNext;
  }

  @Override
  public TreeElement getTreePrev() {
    return myPrev;
  }

  @Override
  public TreeElement getFirstChildNode() {
    return null;
  }

  @Override
  public TreeElement getLastChildNode() {
    return null;
  }

  /** The file element at the top of the tree, or null when the node is not in a file's tree. */
  public FileElement getTreeRoot() {
    TreeElement e = this;
    while (e.myParent != null) e = e.myParent;
    return e instanceof FileElement ? (FileElement)e : null;
  }

  public PsiFile getContainingFile() {
    FileElement root = getTreeRoot();
    PsiElement psi = root == null ? null : root.getPsi();
    return psi instanceof PsiFile ? (PsiFile)psi : null;
  }

  @Override
  public ASTNode[] getChildren(TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(ASTNode.EMPTY_ARRAY);
  }

  @Override
  public ASTNode findChildByType(IElementType type) {
    return findChildByType(type, getFirstChildNode());
  }

  @Override
  public ASTNode findChildByType(IElementType type, ASTNode anchor) {
    for (ASTNode child = anchor; child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  @Override
  public ASTNode findChildByType(TokenSet typesSet) {
    return findChildByType(typesSet, getFirstChildNode());
  }

  @Override
  public ASTNode findChildByType(TokenSet typesSet, ASTNode anchor) {
    for (ASTNode child = anchor; child != null; child = child.getTreeNext()) {
      if (typesSet.contains(child.getElementType())) return child;
    }
    return null;
  }

  @Override
  public ASTNode findLeafElementAt(int offset) {
    if (offset < 0 || offset >= getTextLength()) return null;
    TreeElement e = this;
    while (e instanceof CompositeElement) {
      TreeElement child = e.getFirstChildNode();
      while (child != null) {
        int length = child.getTextLength();
        if (offset < length) break;
        offset -= length;
        child = child.myNext;
      }
      if (child == null) return null;
      e = child;
    }
    return e;
  }

  @Override
  public <T extends PsiElement> T getPsi(Class<T> clazz) {
    PsiElement psi = getPsi();
    if (psi != null && !clazz.isInstance(psi)) {
      throw new AssertionError("Unexpected PSI class: expected " + clazz + ", got " + psi.getClass());
    }
    return clazz.cast(psi);
  }

  @Override
  public ASTNode copyElement() {
    // This stub returns a clone with no parent, while the platform's TreeElement copies through
    // ChangeUtil, which places the copy under a new DummyHolder's tree.
    TreeElement copy = clone();
    copy.myParent = null;
    copy.myNext = null;
    copy.myPrev = null;
    return copy;
  }

  @Override
  protected TreeElement clone() {
    try {
      TreeElement clone = (TreeElement)super.clone();
      clone.myParent = null;
      clone.myNext = null;
      clone.myPrev = null;
      clone.myUserData = null;
      clone.myCopyableUserData = myCopyableUserData == null ? null : new ConcurrentHashMap<>(myCopyableUserData);
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Called on a change in this node's text: drops what its ancestors keep about their text. */
  protected void subtreeChanged() {
    for (CompositeElement e = myParent; e != null; e = e.myParent) {
      e.clearCaches();
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    Map<Key<?>, Object> data = myUserData;
    return data == null ? null : (T)data.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    synchronized (this) {
      if (myUserData == null) myUserData = new ConcurrentHashMap<>();
    }
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getCopyableUserData(Key<T> key) {
    Map<Key<?>, Object> data = myCopyableUserData;
    return data == null ? null : (T)data.get(key);
  }

  @Override
  public <T> void putCopyableUserData(Key<T> key, T value) {
    synchronized (this) {
      if (myCopyableUserData == null) myCopyableUserData = new ConcurrentHashMap<>();
    }
    if (value == null) myCopyableUserData.remove(key);
    else myCopyableUserData.put(key, value);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }
}
