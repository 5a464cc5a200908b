// Stand-in for the XML/HTML support: com.intellij.psi.xml.XmlProlog.
package com.intellij.psi.xml;

public interface XmlProlog {
}
