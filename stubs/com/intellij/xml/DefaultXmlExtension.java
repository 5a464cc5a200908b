// Stand-in for the XML plug-in: com.intellij.xml.DefaultXmlExtension.
package com.intellij.xml;

import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;

/** The XML support's defaults for a kind of XML-like file. */
public class DefaultXmlExtension {
  public boolean isAvailable(PsiFile file) {
    return file instanceof XmlFile;
  }

  /**
   * The namespaces the document declares, as prefix and URI pairs; null when it declares none.
   * The stand-in reads no namespace declarations, so none are found.
   */
  public String[][] getNamespacesFromDocument(XmlDocument parent, boolean declarationsExist) {
    return null;
  }

  public boolean useXmlTagInsertHandler() {
    return true;
  }
}
