// Stand-in for the host platform's com.intellij.util.PathUtil.
package com.intellij.util;

public class PathUtil {
}
