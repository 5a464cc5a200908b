// Stand-in for the host platform's com.intellij.execution.ExecutionHelper.
package com.intellij.execution;

public class ExecutionHelper {
}
