// Stand-in for the host platform's com.intellij.ide.structureView.impl.xml.XmlFileTreeElement.
package com.intellij.ide.structureView.impl.xml;

public class XmlFileTreeElement {
}
