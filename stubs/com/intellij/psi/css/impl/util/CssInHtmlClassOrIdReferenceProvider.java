// Stand-in for the CSS plug-in: com.intellij.psi.css.impl.util.CssInHtmlClassOrIdReferenceProvider.
package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.util.ProcessingContext;

/** References from the values of class and id attributes to the stylesheet selectors that name them. */
public class CssInHtmlClassOrIdReferenceProvider extends PsiReferenceProvider {
  /** Accepts the values of "class" and "id" attributes without a namespace prefix. */
  public ElementFilter getFilter() {
    return new ElementFilter() {
      public boolean isAcceptable(Object element, PsiElement context) {
        if (!(element instanceof PsiElement) || !(((PsiElement)element).getParent() instanceof XmlAttribute)) return false;
        XmlAttribute attribute = (XmlAttribute)((PsiElement)element).getParent();
        String name = attribute.getName();
        return ("class".equalsIgnoreCase(name) || "id".equalsIgnoreCase(name))
               && attribute.getParent() != null && attribute.getParent().getNamespacePrefix().isEmpty();
      }

      public boolean isClassAcceptable(Class hintClass) {
        return true;
      }
    };
  }

  /**
   * The references of an attribute value to selectors. The stand-in host indexes no stylesheet
   * selectors, so there is nothing for them to resolve to and none are made.
   */
  public PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context) {
    return PsiReference.EMPTY_ARRAY;
  }
}
