// Stand-in for the XML/HTML support: com.intellij.xml.util.HtmlUtil.
package com.intellij.xml.util;

public class HtmlUtil {
}
