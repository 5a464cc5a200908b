// Stand-in for the host platform's com.intellij.execution.util.ExecUtil.
package com.intellij.execution.util;

public class ExecUtil {
}
