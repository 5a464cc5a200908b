// Stand-in for the XML/HTML support: com.intellij.psi.xml.XmlAttribute.
package com.intellij.psi.xml;

public class XmlAttribute {
}
