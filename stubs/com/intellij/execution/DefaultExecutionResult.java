// Stand-in for the host platform's com.intellij.execution.DefaultExecutionResult.
package com.intellij.execution;

public class DefaultExecutionResult {
}
