// Stand-in for the host platform's com.intellij.util.PlatformUtils.
package com.intellij.util;

public class PlatformUtils {
}
