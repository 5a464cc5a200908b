// Stand-in for the XML plug-in: com.intellij.xml.util.XmlUtil.
package com.intellij.xml.util;

import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.filters.ElementFilter;

/** Helpers over XML trees. */
public final class XmlUtil {
  private XmlUtil() {
  }

  /**
   * Registers the provider for the values of the named attributes that pass the filter. The
   * stand-in's registrar takes no registrations yet, so nothing is recorded.
   */
  public static void registerXmlAttributeValueReferenceProvider(PsiReferenceRegistrar registrar, String[] attributeNames,
                                                                ElementFilter elementFilter, boolean caseSensitive,
                                                                PsiReferenceProvider provider) {
  }
}
