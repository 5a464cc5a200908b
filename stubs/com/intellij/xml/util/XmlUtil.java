// Stand-in for the XML plug-in: com.intellij.xml.util.XmlUtil.
package com.intellij.xml.util;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;

/** Helpers over XML trees. */
public final class XmlUtil {
  private XmlUtil() {
  }

  /** Registers the provider for the values of the named attributes that pass the filter. */
  public static void registerXmlAttributeValueReferenceProvider(PsiReferenceRegistrar registrar, String[] attributeNames,
                                                                ElementFilter elementFilter, boolean caseSensitive,
                                                                PsiReferenceProvider provider) {
    registrar.registerReferenceProvider(new ElementPattern<XmlAttributeValue>() {
      @Override
      public boolean accepts(Object o) {
        if (!(o instanceof XmlAttributeValue) || !(((XmlAttributeValue)o).getParent() instanceof XmlAttribute)) return false;
        String name = ((XmlAttribute)((XmlAttributeValue)o).getParent()).getName();
        boolean named = false;
        for (String attributeName : attributeNames) {
          named |= caseSensitive ? attributeName.equals(name) : attributeName.equalsIgnoreCase(name);
        }
        return named && (elementFilter == null || elementFilter.isAcceptable(o, (PsiElement)o));
      }

      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        return accepts(o);
      }
    }, provider);
  }
}
