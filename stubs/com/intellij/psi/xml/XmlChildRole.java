// Stand-in for the XML/HTML support: com.intellij.psi.xml.XmlChildRole.
package com.intellij.psi.xml;

public class XmlChildRole {
}
