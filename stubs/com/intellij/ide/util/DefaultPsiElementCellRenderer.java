// Stand-in for the host platform's com.intellij.ide.util.DefaultPsiElementCellRenderer.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

/** Renders an element by its name (or text), with its file's name as the container. */
public class DefaultPsiElementCellRenderer extends PsiElementListCellRenderer<PsiElement> {
  @Override
  public String getElementText(PsiElement element) {
    if (element instanceof PsiNamedElement named && named.getName() != null) return named.getName();
    return element.getText();
  }

  @Override
  protected String getContainerText(PsiElement element, String name) {
    return element.getContainingFile() == null || element.getContainingFile() == element ? null
           : "(" + element.getContainingFile().getName() + ")";
  }

  @Override
  protected int getIconFlags() {
    return 0;
  }
}
