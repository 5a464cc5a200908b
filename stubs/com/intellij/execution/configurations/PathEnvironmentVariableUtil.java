// Stand-in for the host platform's com.intellij.execution.configurations.PathEnvironmentVariableUtil.
package com.intellij.execution.configurations;

public class PathEnvironmentVariableUtil {
}
