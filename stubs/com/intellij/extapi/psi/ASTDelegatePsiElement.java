// Stand-in for the host platform's com.intellij.extapi.psi.ASTDelegatePsiElement.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

/** A PSI element that does its work on the tree node it stands for. */
public abstract class ASTDelegatePsiElement extends PsiElementBase {
  @Override
  public abstract ASTNode getNode();

  @Override
  public Language getLanguage() {
    return getNode().getElementType().getLanguage();
  }

  @Override
  public PsiElement getParent() {
    return SharedImplUtil.getParent(getNode());
  }

  /** The PSI of the composite children; the tokens are left out. */
  @Override
  public PsiElement[] getChildren() {
    return SharedImplUtil.getChildren(getNode(), false);
  }

  @Override
  public PsiElement getFirstChild() {
    return SharedImplUtil.getFirstChild(getNode());
  }

  @Override
  public PsiElement getLastChild() {
    return SharedImplUtil.getLastChild(getNode());
  }

  @Override
  public PsiElement getNextSibling() {
    return SharedImplUtil.getNextSibling(getNode());
  }

  @Override
  public PsiElement getPrevSibling() {
    return SharedImplUtil.getPrevSibling(getNode());
  }

  @Override
  public PsiFile getContainingFile() {
    return SharedImplUtil.getContainingFile(getNode());
  }

  @Override
  public TextRange getTextRange() {
    return getNode().getTextRange();
  }

  @Override
  public int getStartOffsetInParent() {
    return SharedImplUtil.getStartOffsetInParent(getNode());
  }

  @Override
  public int getTextLength() {
    return getNode().getTextLength();
  }

  @Override
  public PsiElement findElementAt(int offset) {
    return SharedImplUtil.findElementAt(getNode(), offset);
  }

  @Override
  public int getTextOffset() {
    return getNode().getStartOffset();
  }

  @Override
  public String getText() {
    return getNode().getText();
  }

  @Override
  public boolean textContains(char c) {
    return getNode().textContains(c);
  }

  @Override
  public boolean isValid() {
    return SharedImplUtil.isValid(getNode());
  }

  private static ASTNode copyOf(PsiElement element) {
    ASTNode node = element.getNode();
    if (node == null) throw new IncorrectOperationException("Element has no tree node: " + element);
    return node.copyElement();
  }

  @Override
  public PsiElement add(PsiElement element) throws IncorrectOperationException {
    return addInternal(copyOf(element), null, null, null).getPsi();
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    ASTNode copy = copyOf(element);
    return addInternal(copy, copy, anchor == null ? null : anchor.getNode(), Boolean.TRUE).getPsi();
  }

  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    ASTNode copy = copyOf(element);
    return addInternal(copy, copy, anchor == null ? null : anchor.getNode(), Boolean.FALSE).getPsi();
  }

  /**
   * Puts the nodes from first to last under this element's node, before the anchor (before is true
   * or null) or after it; with no anchor, at the end (before) or at the start (after).
   */
  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    ASTNode node = getNode();
    boolean isBefore = before == null || before;
    ASTNode anchorBefore = anchor == null ? (isBefore ? null : node.getFirstChildNode()) : (isBefore ? anchor : anchor.getTreeNext());
    ASTNode end = last == null ? first.getTreeNext() : last.getTreeNext();
    node.addChildren(first, end, anchorBefore);
    if (last == null || last == first) com.intellij.psi.impl.source.tree.SharedImplUtil.separate(first);
    return first;
  }

  /** Called when the tree under the element changed; a subclass drops what it computed from it. */
  public void subtreeChanged() {
  }

  public void deleteChildInternal(ASTNode child) {
    getNode().removeChild(child);
  }

  @Override
  public void delete() throws IncorrectOperationException {
    // No writability check is made here before removing the node, unlike the platform, which
    // checks that the element is writable first.
    PsiElement parent = getParent();
    if (parent instanceof ASTDelegatePsiElement delegate) delegate.deleteChildInternal(getNode());
    else SharedImplUtil.delete(getNode());
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    SharedImplUtil.deleteChildRange(getNode(), first, last);
  }

  @Override
  public PsiElement replace(PsiElement newElement) throws IncorrectOperationException {
    return SharedImplUtil.replace(getNode(), newElement);
  }

  protected PsiElement findChildByType(IElementType type) {
    ASTNode node = getNode().findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  protected PsiElement findChildByType(TokenSet types) {
    ASTNode node = getNode().findChildByType(types);
    return node == null ? null : node.getPsi();
  }

  protected PsiElement findNotNullChildByType(IElementType type) {
    PsiElement child = findChildByType(type);
    if (child == null) throw new IllegalStateException("No child of type " + type + " in " + this);
    return child;
  }

  protected <T> T findChildByClass(Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  protected <T> T findNotNullChildByClass(Class<T> aClass) {
    T child = findChildByClass(aClass);
    if (child == null) throw new IllegalStateException("No child of " + aClass + " in " + this);
    return child;
  }

  @SuppressWarnings("unchecked")
  protected <T> T[] findChildrenByClass(Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result.toArray((T[])java.lang.reflect.Array.newInstance(aClass, result.size()));
  }

  protected List<PsiElement> findChildrenByType(IElementType type) {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) result.add(child.getPsi());
    }
    return result;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getNode().getElementType() + ")";
  }
}
