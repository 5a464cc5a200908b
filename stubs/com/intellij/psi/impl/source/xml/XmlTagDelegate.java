// Stand-in for the host platform's com.intellij.psi.impl.source.xml.XmlTagDelegate.
package com.intellij.psi.impl.source.xml;

public class XmlTagDelegate {
}
