// Stand-in for the XML/HTML support: com.intellij.psi.xml.XmlElementType.
package com.intellij.psi.xml;

public class XmlElementType {
}
