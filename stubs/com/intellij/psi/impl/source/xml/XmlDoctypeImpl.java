// Stand-in for the host platform's com.intellij.psi.impl.source.xml.XmlDoctypeImpl.
package com.intellij.psi.impl.source.xml;

public class XmlDoctypeImpl {
}
