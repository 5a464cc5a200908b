// Stand-in for the host platform's com.intellij.ui.breadcrumbs.BreadcrumbsProvider.
package com.intellij.ui.breadcrumbs;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

/** The breadcrumbs of a language: which elements around the caret show as crumbs, and their texts. */
public interface BreadcrumbsProvider {
  Language[] getLanguages();

  boolean acceptElement(PsiElement element);

  String getElementInfo(PsiElement element);

  default String getElementTooltip(PsiElement element) {
    return null;
  }

  default Icon getElementIcon(PsiElement element) {
    return null;
  }

  default PsiElement getParent(PsiElement element) {
    return element.getParent();
  }
}
