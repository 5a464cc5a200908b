// Stand-in for the XML plug-in's com.intellij.psi.xml.XmlFile.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

/** An XML (or HTML-like) file. */
public interface XmlFile extends PsiFile, XmlElement {
  XmlDocument getDocument();

  XmlTag getRootTag();
}
