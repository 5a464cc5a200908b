// Stand-in for the host platform's com.intellij.execution.ExecutionModes.
package com.intellij.execution;

public class ExecutionModes {
}
