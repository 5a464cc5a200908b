// Stand-in for the XML plug-in's com.intellij.psi.xml.XmlAttributeValue.
package com.intellij.psi.xml;

/** The value of an XML attribute, with its quotes. */
public interface XmlAttributeValue extends XmlElement {
  String getValue();
}
