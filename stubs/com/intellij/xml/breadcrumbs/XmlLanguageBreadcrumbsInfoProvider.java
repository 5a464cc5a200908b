// Stand-in for the XML plug-in: com.intellij.xml.breadcrumbs.XmlLanguageBreadcrumbsInfoProvider.
package com.intellij.xml.breadcrumbs;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider;

/** Breadcrumbs (the path of tags at the caret) for XML-like languages: each tag, by its name. */
public class XmlLanguageBreadcrumbsInfoProvider implements BreadcrumbsProvider {
  @Override
  public Language[] getLanguages() {
    return new Language[0];
  }

  @Override
  public boolean acceptElement(PsiElement element) {
    return element instanceof XmlTag;
  }

  @Override
  public String getElementInfo(PsiElement element) {
    return ((XmlTag)element).getName();
  }
}
