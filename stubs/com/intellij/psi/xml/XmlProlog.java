// Stand-in for the XML plug-in: com.intellij.psi.xml.XmlProlog.
package com.intellij.psi.xml;

/** The prolog of a document, holding its doctype. */
public interface XmlProlog extends XmlElement {
  XmlDoctype getDoctype();
}
