// Stand-in for the host platform's com.intellij.util.ObjectUtils.
package com.intellij.util;

public class ObjectUtils {
}
