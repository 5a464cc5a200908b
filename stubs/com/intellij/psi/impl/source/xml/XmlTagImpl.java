// Stand-in for the host platform's com.intellij.psi.impl.source.xml.XmlTagImpl.
package com.intellij.psi.impl.source.xml;

public class XmlTagImpl {
}
