// Stand-in for the host platform's com.intellij.ide.structureView.impl.common.PsiTreeElementBase.
package com.intellij.ide.structureView.impl.common;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.Collection;

/** A structure tree node over a PSI element; its children come from {@link #getChildrenBase()}. */
public abstract class PsiTreeElementBase<T extends PsiElement> implements StructureViewTreeElement, ItemPresentation {
  private final T myElement;

  protected PsiTreeElementBase(T element) {
    myElement = element;
  }

  public T getElement() {
    return myElement;
  }

  @Override
  public T getValue() {
    return myElement;
  }

  public abstract Collection<StructureViewTreeElement> getChildrenBase();

  public boolean isValid() {
    return myElement != null && myElement.isValid();
  }

  @Override
  public ItemPresentation getPresentation() {
    return this;
  }

  /** The children of a valid element. */
  @Override
  public StructureViewTreeElement[] getChildren() {
    if (!isValid()) return EMPTY_ARRAY;
    // Children come straight from getChildrenBase here; the platform class also merges in children
    // that structure view extensions give for the element.
    return getChildrenBase().toArray(EMPTY_ARRAY);
  }

  @Override
  public abstract String getPresentableText();

  @Override
  public String getLocationString() {
    return null;
  }

  @Override
  public Icon getIcon(boolean open) {
    return isValid() ? myElement.getIcon(0) : null;
  }

  @Override
  public void navigate(boolean requestFocus) {
    if (myElement instanceof Navigatable navigatable) navigatable.navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return myElement instanceof Navigatable navigatable && navigatable.canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }

  @Override
  public String toString() {
    return String.valueOf(getPresentableText());
  }
}
