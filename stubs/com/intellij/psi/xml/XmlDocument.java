// Stand-in for the XML/HTML support: com.intellij.psi.xml.XmlDocument.
package com.intellij.psi.xml;

public class XmlDocument {
}
