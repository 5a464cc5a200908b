// Stand-in for the host platform's com.intellij.psi.impl.FakePsiElement.
package com.intellij.psi.impl;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

/** An element that is not in any tree (a target made up by a reference, say); it presents itself. */
public abstract class FakePsiElement extends PsiElementBase implements PsiNamedElement, ItemPresentation {
  @Override
  public ItemPresentation getPresentation() {
    return this;
  }

  @Override
  public String getPresentableText() {
    return getName();
  }

  @Override
  public String getLocationString() {
    return null;
  }

  @Override
  public Icon getIcon(boolean open) {
    return null;
  }

  @Override
  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot rename " + this);
  }

  @Override
  public String getText() {
    return null;
  }
}
