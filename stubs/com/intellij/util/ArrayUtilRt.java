// Stand-in for the host platform's com.intellij.util.ArrayUtilRt.
package com.intellij.util;

public class ArrayUtilRt {
}
