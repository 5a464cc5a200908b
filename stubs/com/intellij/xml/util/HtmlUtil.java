// Stand-in for the XML plug-in: com.intellij.xml.util.HtmlUtil.
package com.intellij.xml.util;

/** HTML names. */
public final class HtmlUtil {
  private HtmlUtil() {
  }

  /** Whether the text starts with an HTML namespace prefix ("html:"). */
  public static boolean hasHtmlPrefix(String text) {
    return text != null && text.regionMatches(true, 0, "html:", 0, 5);
  }
}
