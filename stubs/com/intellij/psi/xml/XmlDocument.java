// Stand-in for the XML plug-in's com.intellij.psi.xml.XmlDocument.
package com.intellij.psi.xml;

/** The document of an XML file: prolog and root tag. */
public interface XmlDocument extends XmlElement {
  XmlProlog getProlog();

  XmlTag getRootTag();
}
