// Stand-in for the host platform's com.intellij.execution.process.OSProcessUtil.
package com.intellij.execution.process;

public class OSProcessUtil {
}
