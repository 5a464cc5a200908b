/*
 * Limits the HTML class/id reference provider to Slim files. Its filter accepts an element only
 * when all of these hold: the element is in a SlimFile, its parent is an attribute named class or
 * id (in any letter case), and the tag that owns the attribute has an empty namespace prefix.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.xml.XmlAttribute;

import org.jetbrains.plugins.slim.psi.SlimFile;

public final class CssInSlimClassOrIdReferenceProvider extends CssInHtmlClassOrIdReferenceProvider {

  @Override
  public ElementFilter getFilter() {
    return new CssInHamlElementFilter();
  }

  private static class CssInHamlElementFilter implements ElementFilter {

    @Override
    public boolean isAcceptable(Object element, PsiElement context) {
      final PsiElement psiElement = (PsiElement) element;
      if (psiElement.getContainingFile() instanceof SlimFile) {
        final PsiElement parent = psiElement.getParent();
        if (parent instanceof XmlAttribute) {
          final XmlAttribute xmlAttribute = (XmlAttribute) parent;
          final String attrName = xmlAttribute.getName();
          if (isSuitableAttribute(attrName)) {
            // An attribute with no parent tag is rejected, because the namespace check needs the
            // tag.
            if (xmlAttribute.getParent() != null) {
              if (xmlAttribute.getParent().getNamespacePrefix().isEmpty()) return true;
            }
          }
        }
      }

      return false;
    }

    private static boolean isSuitableAttribute(final String attrName) {
      return "class".equalsIgnoreCase(attrName) || "id".equalsIgnoreCase(attrName);
    }

    @Override
    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }
}
