// Stand-in for the host platform's com.intellij.util.xmlb.XmlSerializer.
package com.intellij.util.xmlb;

public class XmlSerializer {
}
