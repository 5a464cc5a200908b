// Stand-in for the host platform's com.intellij.execution.ExecutionMode.
package com.intellij.execution;

public class ExecutionMode {
}
