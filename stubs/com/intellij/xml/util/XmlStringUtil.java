// Stand-in for the XML/HTML support: com.intellij.xml.util.XmlStringUtil.
package com.intellij.xml.util;

public class XmlStringUtil {
}
