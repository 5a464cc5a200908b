// Stand-in for the XML/HTML support: com.intellij.psi.xml.XmlTokenType.
package com.intellij.psi.xml;

public class XmlTokenType {
}
