// Stand-in for the host platform's com.intellij.execution.ExecutionBundle.
package com.intellij.execution;

public class ExecutionBundle {
}
