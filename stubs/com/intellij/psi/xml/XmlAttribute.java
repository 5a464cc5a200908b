// Stand-in for the XML plug-in: com.intellij.psi.xml.XmlAttribute.
package com.intellij.psi.xml;

import com.intellij.lang.ASTNode;

/** An attribute of a tag: its name and its value. */
public interface XmlAttribute extends XmlElement {
  String getName();

  String getLocalName();

  /** The value without quotes, or null when the attribute has none. */
  String getValue();

  XmlElement getNameElement();

  XmlAttributeValue getValueElement();

  /** The tag that holds the attribute. */
  XmlTag getParent();

  ASTNode getNode();
}
