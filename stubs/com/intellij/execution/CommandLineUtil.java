// Stand-in for the host platform's com.intellij.execution.CommandLineUtil.
package com.intellij.execution;

public class CommandLineUtil {
}
