// Stand-in for the XML plug-in: com.intellij.psi.xml.XmlDoctype.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

/** A doctype declaration. */
public interface XmlDoctype extends XmlElement {
  String getDtdUri();

  PsiElement getDtdUrlElement();

  XmlElement getNameElement();
}
