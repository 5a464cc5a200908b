// Stand-in for the host platform's com.intellij.psi.impl.source.xml.XmlAttributeImpl.
package com.intellij.psi.impl.source.xml;

public class XmlAttributeImpl {
}
