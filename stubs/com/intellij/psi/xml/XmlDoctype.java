// Stand-in for the XML plug-in's com.intellij.psi.xml.XmlDoctype.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

/** A document type declaration. */
public interface XmlDoctype extends XmlElement {
  String getDtdUri();

  PsiElement getDtdUrlElement();

  XmlElement getNameElement();
}
