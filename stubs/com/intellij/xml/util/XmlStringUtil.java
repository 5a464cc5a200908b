// Stand-in for the XML plug-in: com.intellij.xml.util.XmlStringUtil.
package com.intellij.xml.util;

/** HTML wrapping and escaping of text shown in tooltips and messages. */
public final class XmlStringUtil {
  private XmlStringUtil() {
  }

  public static String wrapInHtml(CharSequence text) {
    return "<html>" + text + "</html>";
  }

  public static String escapeString(String text) {
    if (text == null) return null;
    StringBuilder result = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
        case '<': result.append("&lt;"); break;
        case '>': result.append("&gt;"); break;
        case '&': result.append("&amp;"); break;
        case '"': result.append("&quot;"); break;
        default: result.append(c);
      }
    }
    return result.toString();
  }
}
