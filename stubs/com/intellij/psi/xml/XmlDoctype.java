// Stand-in for the XML/HTML support: com.intellij.psi.xml.XmlDoctype.
package com.intellij.psi.xml;

public class XmlDoctype {
}
