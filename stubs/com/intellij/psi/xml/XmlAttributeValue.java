// Stand-in for the XML/HTML support: com.intellij.psi.xml.XmlAttributeValue.
package com.intellij.psi.xml;

public class XmlAttributeValue {
}
