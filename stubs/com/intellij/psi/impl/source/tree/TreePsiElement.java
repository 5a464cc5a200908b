// Stand-in host: the PSI side of the tree's nodes that are their own PSI elements (composite, lazily parsed and leaf).
package com.intellij.psi.impl.source.tree;

import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

/** The PSI operations of a tree node that is its own PSI element, done on the node. */
interface TreePsiElement extends NavigatablePsiElement {
  private TreeElement node() {
    return (TreeElement)this;
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  default Project getProject() {
    return SharedImplUtil.getProject(this);
  }

  @Override
  default Language getLanguage() {
    return node().getElementType().getLanguage();
  }

  @Override
  default PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  @Override
  default PsiElement getParent() {
    return SharedImplUtil.getParent(node());
  }

  @Override
  default PsiElement getFirstChild() {
    return SharedImplUtil.getFirstChild(node());
  }

  @Override
  default PsiElement getLastChild() {
    return SharedImplUtil.getLastChild(node());
  }

  @Override
  default PsiElement getNextSibling() {
    return SharedImplUtil.getNextSibling(node());
  }

  @Override
  default PsiElement getPrevSibling() {
    return SharedImplUtil.getPrevSibling(node());
  }

  @Override
  default PsiFile getContainingFile() {
    return SharedImplUtil.getContainingFile(node());
  }

  @Override
  default PsiElement findElementAt(int offset) {
    return SharedImplUtil.findElementAt(node(), offset);
  }

  @Override
  default int getTextOffset() {
    return node().getStartOffset();
  }

  @Override
  default char[] textToCharArray() {
    return node().getText().toCharArray();
  }

  @Override
  default PsiElement getNavigationElement() {
    return this;
  }

  @Override
  default PsiElement getOriginalElement() {
    return this;
  }

  @Override
  default boolean textMatches(PsiElement element) {
    return node().getText().equals(element.getText());
  }

  @Override
  default void acceptChildren(PsiElementVisitor visitor) {
    SharedImplUtil.acceptChildren(this, visitor);
  }

  @Override
  default PsiElement copy() {
    return SharedImplUtil.copy(this, node());
  }

  @Override
  default PsiElement add(PsiElement element) throws IncorrectOperationException {
    return SharedImplUtil.add(node(), element);
  }

  @Override
  default PsiElement addBefore(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    return SharedImplUtil.addBefore(node(), element, anchor);
  }

  @Override
  default PsiElement addAfter(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    return SharedImplUtil.addAfter(node(), element, anchor);
  }

  @Override
  default void delete() throws IncorrectOperationException {
    SharedImplUtil.delete(node());
  }

  /**
   * Checks nothing here, while the platform's tree elements refuse to delete an element that
   * cannot be written.
   */
  @Override
  default void checkDelete() throws IncorrectOperationException {
  }

  @Override
  default void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    SharedImplUtil.deleteChildRange(node(), first, last);
  }

  @Override
  default PsiElement replace(PsiElement newElement) throws IncorrectOperationException {
    return SharedImplUtil.replace(node(), newElement);
  }

  @Override
  default boolean isValid() {
    return SharedImplUtil.isValid(node());
  }

  /**
   * Always true here, whatever the file, while the platform's elements answer from their file's
   * writability.
   */
  @Override
  default boolean isWritable() {
    return true;
  }

  @Override
  default PsiReference getReference() {
    return null;
  }

  @Override
  default PsiReference[] getReferences() {
    return SharedImplUtil.getReferences(this);
  }

  @Override
  default PsiElement getContext() {
    return getParent();
  }

  @Override
  default boolean isPhysical() {
    PsiFile file = getContainingFile();
    return file != null && file.isPhysical();
  }

  /**
   * Both scopes are always the whole project here, while the platform asks ResolveScopeManager for
   * each element's resolve and use scopes.
   */
  @Override
  default GlobalSearchScope getResolveScope() {
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  default SearchScope getUseScope() {
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  default ASTNode getNode() {
    return node();
  }

  @Override
  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  @Override
  default Icon getIcon(int flags) {
    return null;
  }

  @Override
  default String getName() {
    return null;
  }

  @Override
  default com.intellij.navigation.ItemPresentation getPresentation() {
    return null;
  }

  /** Opens the element's file in an editor at the element. */
  @Override
  default void navigate(boolean requestFocus) {
    Navigatable descriptor = PsiNavigationSupport.getInstance().getDescriptor(this);
    if (descriptor != null) descriptor.navigate(requestFocus);
  }

  @Override
  default boolean canNavigate() {
    return getContainingFile() != null;
  }

  @Override
  default boolean canNavigateToSource() {
    return canNavigate();
  }
}
