// Stand-in for the host platform's com.intellij.psi.impl.source.xml.XmlFileImpl.
package com.intellij.psi.impl.source.xml;

public class XmlFileImpl {
}
