// Stand-in for the host platform's com.intellij.util.IconUtil.
package com.intellij.util;

public class IconUtil {
}
