// Stand-in for the XML/HTML support: com.intellij.psi.xml.XmlFile.
package com.intellij.psi.xml;

public interface XmlFile {
}
