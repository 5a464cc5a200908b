// Stand-in for the host platform's com.intellij.util.text.CharArrayUtil.
package com.intellij.util.text;

public class CharArrayUtil {
}
