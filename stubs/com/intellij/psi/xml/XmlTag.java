// Stand-in for the XML plug-in: com.intellij.psi.xml.XmlTag.
package com.intellij.psi.xml;

/** A tag with its attributes. */
public interface XmlTag extends XmlElement {
  String getName();

  /** The prefix before ":" in the name, or "" when it has none. */
  String getNamespacePrefix();

  XmlAttribute[] getAttributes();

  XmlAttribute getAttribute(String qname);
}
