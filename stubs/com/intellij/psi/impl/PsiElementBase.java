// Stand-in for the host platform's com.intellij.psi.impl.PsiElementBase.
package com.intellij.psi.impl;

import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.pom.Navigatable;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A PSI element built from its children and parent alone; the tree-backed elements refine it. */
public abstract class PsiElementBase implements NavigatablePsiElement {
  /** Made on the first put: most elements never hold any. */
  private volatile Map<Key<?>, Object> myUserData;
  private volatile Map<Key<?>, Object> myCopyableUserData;

  @Override
  public Language getLanguage() {
    PsiElement parent = getParent();
    return parent != null ? parent.getLanguage() : Language.ANY;
  }

  @Override
  public PsiElement getFirstChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  @Override
  public PsiElement getLastChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[children.length - 1];
  }

  @Override
  public PsiElement getNextSibling() {
    PsiElement parent = getParent();
    if (parent == null) return null;
    PsiElement[] children = parent.getChildren();
    for (int i = 0; i < children.length - 1; i++) {
      if (children[i] == this) return children[i + 1];
    }
    return null;
  }

  @Override
  public PsiElement getPrevSibling() {
    PsiElement parent = getParent();
    if (parent == null) return null;
    PsiElement[] children = parent.getChildren();
    for (int i = 1; i < children.length; i++) {
      if (children[i] == this) return children[i - 1];
    }
    return null;
  }

  @Override
  public PsiFile getContainingFile() {
    // With no parent the stub returns null; the platform's PsiElementBase throws
    // PsiInvalidElementAccessException instead.
    PsiElement parent = getParent();
    return parent == null ? null : parent.getContainingFile();
  }

  @Override
  public Project getProject() {
    return SharedImplUtil.getProject(this);
  }

  @Override
  public PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  @Override
  public TextRange getTextRange() {
    return null;
  }

  @Override
  public int getStartOffsetInParent() {
    PsiElement parent = getParent();
    TextRange range = getTextRange();
    if (parent == null || range == null || parent.getTextRange() == null) return -1;
    return range.getStartOffset() - parent.getTextRange().getStartOffset();
  }

  @Override
  public int getTextLength() {
    String text = getText();
    return text == null ? 0 : text.length();
  }

  @Override
  public PsiElement findElementAt(int offset) {
    return null;
  }

  @Override
  public int getTextOffset() {
    TextRange range = getTextRange();
    return range == null ? -1 : range.getStartOffset();
  }

  @Override
  public String getText() {
    return null;
  }

  @Override
  public char[] textToCharArray() {
    String text = getText();
    return text == null ? new char[0] : text.toCharArray();
  }

  @Override
  public PsiElement getNavigationElement() {
    return this;
  }

  @Override
  public PsiElement getOriginalElement() {
    return this;
  }

  @Override
  public boolean textMatches(CharSequence text) {
    String own = getText();
    return own != null && own.contentEquals(text);
  }

  @Override
  public boolean textMatches(PsiElement element) {
    String own = getText();
    return own != null && own.equals(element.getText());
  }

  @Override
  public boolean textContains(char c) {
    String text = getText();
    return text != null && text.indexOf(c) >= 0;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public void acceptChildren(PsiElementVisitor visitor) {
    SharedImplUtil.acceptChildren(this, visitor);
  }

  @Override
  public PsiElement copy() {
    ASTNode node = getNode();
    return node == null ? this : SharedImplUtil.copy(this, node);
  }

  @Override
  public PsiElement add(PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot add to " + this);
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot add to " + this);
  }

  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot add to " + this);
  }

  @Override
  public void delete() throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot delete " + this);
  }

  /**
   * The stub's check passes with no error, though delete above throws; the platform's
   * PsiElementBase throws IncorrectOperationException here as well.
   */
  @Override
  public void checkDelete() throws IncorrectOperationException {
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot delete children of " + this);
  }

  @Override
  public PsiElement replace(PsiElement newElement) throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot replace " + this);
  }

  @Override
  public boolean isValid() {
    PsiElement parent = getParent();
    return parent != null && parent.isValid();
  }

  @Override
  public boolean isWritable() {
    PsiFile file = getContainingFile();
    return file == null || file.isWritable();
  }

  @Override
  public PsiReference getReference() {
    return null;
  }

  @Override
  public PsiReference[] getReferences() {
    return SharedImplUtil.getReferences(this);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getCopyableUserData(Key<T> key) {
    ASTNode node = getNode();
    Map<Key<?>, Object> data = myCopyableUserData;
    return node != null ? node.getCopyableUserData(key) : data == null ? null : (T)data.get(key);
  }

  @Override
  public <T> void putCopyableUserData(Key<T> key, T value) {
    ASTNode node = getNode();
    if (node != null) {
      node.putCopyableUserData(key, value);
      return;
    }
    synchronized (this) {
      if (myCopyableUserData == null) myCopyableUserData = new ConcurrentHashMap<>();
    }
    if (value == null) myCopyableUserData.remove(key);
    else myCopyableUserData.put(key, value);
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
  public PsiElement getContext() {
    return getParent();
  }

  @Override
  public boolean isPhysical() {
    PsiFile file = getContainingFile();
    return file != null && file.isPhysical();
  }

  @Override
  public GlobalSearchScope getResolveScope() {
    // The stub gives every element the project's whole scope, libraries included, and getUseScope
    // below does the same; the platform asks ResolveScopeManager, which works out the scope from
    // the element's file and module.
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  public SearchScope getUseScope() {
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  @Override
  public Icon getIcon(int flags) {
    // The stub gives no icon; the platform's PsiElementBase inherits an icon computed from the
    // element and the flags.
    return null;
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public ItemPresentation getPresentation() {
    return null;
  }

  /** Opens the element's file in an editor at the element. */
  @Override
  public void navigate(boolean requestFocus) {
    Navigatable descriptor = PsiNavigationSupport.getInstance().getDescriptor(this);
    if (descriptor != null) descriptor.navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return getContainingFile() != null;
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}
