// Stand-in for the XML plug-in's com.intellij.psi.xml.XmlTag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;

/** An XML tag: name, attributes, sub-tags. */
public interface XmlTag extends XmlElement, PsiNamedElement {
  XmlTag[] EMPTY = new XmlTag[0];

  @Override
  String getName();

  String getLocalName();

  String getNamespacePrefix();

  XmlAttribute[] getAttributes();

  XmlAttribute getAttribute(String qname);

  String getAttributeValue(String qname);

  XmlTag[] getSubTags();

  XmlTag[] findSubTags(String qname);

  XmlTag findFirstSubTag(String qname);

  XmlTag getParentTag();

  boolean isCaseSensitive();
}
