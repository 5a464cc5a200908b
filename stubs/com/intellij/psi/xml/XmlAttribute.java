// Stand-in for the XML plug-in's com.intellij.psi.xml.XmlAttribute.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;

/** An attribute of an XML tag. */
public interface XmlAttribute extends XmlElement, PsiNamedElement {
  XmlAttribute[] EMPTY_ARRAY = new XmlAttribute[0];

  @Override
  String getName();

  String getLocalName();

  XmlElement getNameElement();

  String getValue();

  XmlAttributeValue getValueElement();

  @Override
  XmlTag getParent();
}
