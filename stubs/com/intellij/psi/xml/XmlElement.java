// Stand-in for the XML plug-in's com.intellij.psi.xml.XmlElement.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

/** An element of an XML tree. */
public interface XmlElement extends PsiElement {
  XmlElement[] EMPTY_ARRAY = new XmlElement[0];
}
