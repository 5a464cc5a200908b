// Stand-in for the host platform's com.intellij.psi.impl.source.xml.XmlElementImpl.
package com.intellij.psi.impl.source.xml;

public class XmlElementImpl {
}
