// Stand-in for the XML plug-in: com.intellij.xml.util.XmlStringUtil.
package com.intellij.xml.util;

/** HTML wrapping and escaping of text shown in tooltips and messages. */
public final class XmlStringUtil {
  private XmlStringUtil() {
  }

  public static String wrapInHtml(CharSequence text) {
    return "<html>" + text + "</html>";
  }
}
