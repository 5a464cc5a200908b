// Stand-in for the XML plug-in: com.intellij.psi.xml.XmlDocument.
package com.intellij.psi.xml;

import com.intellij.openapi.project.Project;

/** The document of an XML or HTML file: its prolog and root tag. */
public interface XmlDocument extends XmlElement {
  XmlProlog getProlog();

  XmlTag getRootTag();

  Project getProject();
}
