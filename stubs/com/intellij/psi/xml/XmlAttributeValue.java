// Stand-in for the XML plug-in: com.intellij.psi.xml.XmlAttributeValue.
package com.intellij.psi.xml;

/** The value of an attribute, quotes included. */
public interface XmlAttributeValue extends XmlElement {
  /** The value without quotes. */
  String getValue();
}
