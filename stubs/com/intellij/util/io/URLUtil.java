// Stand-in for the host platform's com.intellij.util.io.URLUtil.
package com.intellij.util.io;

public class URLUtil {
  public static final String SCHEME_SEPARATOR = "://";
  public static final String FILE_PROTOCOL = "file";
  public static final String JAR_PROTOCOL = "jar";
  public static final String JAR_SEPARATOR = "!/";

  /** Whether the text starts with "scheme://". */
  public static boolean containsScheme(String url) {
    int index = url.indexOf(SCHEME_SEPARATOR);
    if (index <= 0) return false;
    for (int i = 0; i < index; i++) {
      char c = url.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.') return false;
    }
    return true;
  }
}
