// Stand-in for the host platform's com.intellij.execution.ExecutionResult.
package com.intellij.execution;

public class ExecutionResult {
}
