// Stand-in for the host platform's com.intellij.execution.wsl.WSLUtil.
package com.intellij.execution.wsl;

public class WSLUtil {
}
