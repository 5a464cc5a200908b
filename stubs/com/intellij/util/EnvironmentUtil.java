// Stand-in for the host platform's com.intellij.util.EnvironmentUtil.
package com.intellij.util;

public class EnvironmentUtil {
}
