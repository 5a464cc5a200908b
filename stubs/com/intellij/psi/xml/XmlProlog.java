// Stand-in for the XML plug-in's com.intellij.psi.xml.XmlProlog.
package com.intellij.psi.xml;

/** The prolog of an XML document. */
public interface XmlProlog extends XmlElement {
  XmlDoctype getDoctype();
}
