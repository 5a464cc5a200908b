// Stand-in for the host platform's com.intellij.psi.impl.source.tree.LeafPsiElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

/** A token of the tree that is its own PSI element. */
public class LeafPsiElement extends LeafElement implements com.intellij.psi.NavigatablePsiElement {
  public static final LeafPsiElement[] EMPTY_ARRAY = new LeafPsiElement[0];

  public LeafPsiElement(IElementType type, CharSequence text) {
    super(type, text);
  }

  @Override
  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  public TextRange getTextRange() {
    return super.getTextRange();
  }

  @Override
  public int getStartOffsetInParent() {
    return super.getStartOffsetInParent();
  }

  @Override
  public boolean textMatches(CharSequence text) {
    return super.textMatches(text);
  }

  @Override
  public boolean textContains(char c) {
    return super.textContains(c);
  }

  @Override
  public <T> T getCopyableUserData(com.intellij.openapi.util.Key<T> key) {
    return super.getCopyableUserData(key);
  }

  @Override
  public <T> void putCopyableUserData(com.intellij.openapi.util.Key<T> key, T value) {
    super.putCopyableUserData(key, value);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public Project getProject() {
    return SharedImplUtil.getProject(this);
  }

  @Override
  public Language getLanguage() {
    return getElementType().getLanguage();
  }

  @Override
  public PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  @Override
  public PsiElement getParent() {
    return SharedImplUtil.getParent(this);
  }

  @Override
  public PsiElement getFirstChild() {
    return SharedImplUtil.getFirstChild(this);
  }

  @Override
  public PsiElement getLastChild() {
    return SharedImplUtil.getLastChild(this);
  }

  @Override
  public PsiElement getNextSibling() {
    return SharedImplUtil.getNextSibling(this);
  }

  @Override
  public PsiElement getPrevSibling() {
    return SharedImplUtil.getPrevSibling(this);
  }

  @Override
  public PsiFile getContainingFile() {
    return SharedImplUtil.getContainingFile(this);
  }

  @Override
  public PsiElement findElementAt(int offset) {
    return SharedImplUtil.findElementAt(this, offset);
  }

  @Override
  public int getTextOffset() {
    return getStartOffset();
  }

  @Override
  public char[] textToCharArray() {
    return getText().toCharArray();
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
  public boolean textMatches(PsiElement element) {
    return getText().equals(element.getText());
  }

  @Override
  public void acceptChildren(PsiElementVisitor visitor) {
    SharedImplUtil.acceptChildren(this, visitor);
  }

  @Override
  public PsiElement copy() {
    return SharedImplUtil.copy(this, this);
  }

  @Override
  public PsiElement add(PsiElement element) throws IncorrectOperationException {
    return SharedImplUtil.add(this, element);
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    return SharedImplUtil.addBefore(this, element, anchor);
  }

  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    return SharedImplUtil.addAfter(this, element, anchor);
  }

  @Override
  public void delete() throws IncorrectOperationException {
    SharedImplUtil.delete(this);
  }

  @Override
  public void checkDelete() throws IncorrectOperationException {
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    SharedImplUtil.deleteChildRange(this, first, last);
  }

  @Override
  public PsiElement replace(PsiElement newElement) throws IncorrectOperationException {
    return SharedImplUtil.replace(this, newElement);
  }

  @Override
  public boolean isValid() {
    return SharedImplUtil.isValid(this);
  }

  @Override
  public boolean isWritable() {
    return true;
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
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  public SearchScope getUseScope() {
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  @Override
  public Icon getIcon(int flags) {
    return null;
  }

  @Override
  public String toString() {
    return "PsiElement(" + getElementType() + ")";
  }

  public String getName() {
    return null;
  }

  @Override
  public com.intellij.navigation.ItemPresentation getPresentation() {
    return null;
  }

  /** Showing an element in an editor is the screen's part; the stand-in host has no editor to move. */
  @Override
  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean canNavigate() {
    return getContainingFile() != null;
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }
}
