// Stand-in for the host platform's com.intellij.util.ArrayUtil.
package com.intellij.util;

public class ArrayUtil {
}
