// Stand-in for the host platform's com.intellij.ide.structureView.impl.common.PsiTreeElementBase.
package com.intellij.ide.structureView.impl.common;

import com.intellij.ide.structureView.StructureViewTreeElement;

import javax.swing.Icon;
import java.util.Collection;

/** A structure tree node over a PSI element; its children come from {@link #getChildrenBase()}. */
public abstract class PsiTreeElementBase<T> implements StructureViewTreeElement {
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

  @Override
  public StructureViewTreeElement[] getChildren() {
    if (myElement == null) return EMPTY_ARRAY;
    return getChildrenBase().toArray(EMPTY_ARRAY);
  }

  public abstract String getPresentableText();

  public String getLocationString() {
    return null;
  }

  public Icon getIcon(boolean open) {
    return null;
  }

  /** The stand-in host has no editor to move to: navigating prints the element's place. */
  @Override
  public void navigate(boolean requestFocus) {
    System.out.println("[navigate] " + getPresentableText());
  }

  @Override
  public boolean canNavigate() {
    return myElement != null;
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
