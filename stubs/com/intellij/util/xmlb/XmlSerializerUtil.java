// Stand-in for the host platform's com.intellij.util.xmlb.XmlSerializerUtil.
package com.intellij.util.xmlb;

public class XmlSerializerUtil {
}
