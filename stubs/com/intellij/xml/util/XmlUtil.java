// Stand-in for the XML/HTML support: com.intellij.xml.util.XmlUtil.
package com.intellij.xml.util;

public class XmlUtil {
}
