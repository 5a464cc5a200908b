// Stand-in for the host platform's com.intellij.psi.impl.RenameableFakePsiElement.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.meta.PsiPresentableMetaData;
import com.intellij.util.IncorrectOperationException;

/** A made-up element that lives under a real parent; renaming it is left to its subclasses. */
public abstract class RenameableFakePsiElement extends FakePsiElement implements PsiPresentableMetaData {
  private final PsiElement myParent;

  protected RenameableFakePsiElement(PsiElement parent) {
    myParent = parent;
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @Override
  public PsiFile getContainingFile() {
    return myParent.getContainingFile();
  }

  @Override
  public abstract String getName();

  @Override
  public boolean isWritable() {
    return true;
  }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    return this;
  }

  @Override
  public boolean isValid() {
    return myParent.isValid();
  }
}
