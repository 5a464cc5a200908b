// Stand-in for the XML plug-in: com.intellij.psi.xml.XmlFile.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

/** An XML or HTML file. */
public interface XmlFile extends PsiFile {
  XmlDocument getDocument();

  XmlTag getRootTag();

  String getName();
}
