// Stand-in for the XML/HTML support: com.intellij.psi.xml.XmlTag.
package com.intellij.psi.xml;

public class XmlTag {
}
