// Stand-in for the host platform's com.intellij.util.text.CharArrayUtil.
package com.intellij.util.text;

public class CharArrayUtil {
  public static boolean regionMatches(CharSequence buffer, int offset, CharSequence s) {
    if (offset < 0 || offset + s.length() > buffer.length()) return false;
    for (int i = 0; i < s.length(); i++) {
      if (buffer.charAt(offset + i) != s.charAt(i)) return false;
    }
    return true;
  }

  public static boolean isEmptyOrSpaces(CharSequence buffer, int start, int end) {
    for (int i = start; i < end; i++) {
      if (buffer.charAt(i) > ' ') return false;
    }
    return true;
  }

  public static int indexOf(CharSequence buffer, CharSequence pattern, int fromIndex) {
    return buffer.toString().indexOf(pattern.toString(), fromIndex);
  }
}
