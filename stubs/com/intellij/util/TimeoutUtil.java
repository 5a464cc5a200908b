// Stand-in for the host platform's com.intellij.util.TimeoutUtil.
package com.intellij.util;

public class TimeoutUtil {
}
