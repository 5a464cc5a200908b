// Stand-in for the XML/HTML support: com.intellij.psi.xml.XmlElement.
package com.intellij.psi.xml;

public class XmlElement {
}
