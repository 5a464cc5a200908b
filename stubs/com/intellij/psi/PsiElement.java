// Stand-in for the host platform's com.intellij.psi.PsiElement.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.IncorrectOperationException;

/** An element of a file's syntax tree as the code sees it. */
public interface PsiElement extends UserDataHolder, Iconable {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  Language getLanguage();

  PsiManager getManager();

  PsiElement[] getChildren();

  PsiElement getParent();

  PsiElement getFirstChild();

  PsiElement getLastChild();

  PsiElement getNextSibling();

  PsiElement getPrevSibling();

  PsiFile getContainingFile();

  TextRange getTextRange();

  int getStartOffsetInParent();

  default TextRange getTextRangeInParent() {
    int start = getStartOffsetInParent();
    return new TextRange(start, start + getTextLength());
  }

  int getTextLength();

  PsiElement findElementAt(int offset);

  int getTextOffset();

  String getText();

  char[] textToCharArray();

  PsiElement getNavigationElement();

  PsiElement getOriginalElement();

  boolean textMatches(CharSequence text);

  boolean textMatches(PsiElement element);

  boolean textContains(char c);

  void accept(PsiElementVisitor visitor);

  void acceptChildren(PsiElementVisitor visitor);

  PsiElement copy();

  PsiElement add(PsiElement element) throws IncorrectOperationException;

  PsiElement addBefore(PsiElement element, PsiElement anchor) throws IncorrectOperationException;

  PsiElement addAfter(PsiElement element, PsiElement anchor) throws IncorrectOperationException;

  void delete() throws IncorrectOperationException;

  void checkDelete() throws IncorrectOperationException;

  void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException;

  PsiElement replace(PsiElement newElement) throws IncorrectOperationException;

  boolean isValid();

  boolean isWritable();

  PsiReference getReference();

  PsiReference[] getReferences();

  <T> T getCopyableUserData(Key<T> key);

  <T> void putCopyableUserData(Key<T> key, T value);

  PsiElement getContext();

  boolean isPhysical();

  GlobalSearchScope getResolveScope();

  SearchScope getUseScope();

  ASTNode getNode();

  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }
}
