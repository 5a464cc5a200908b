// Stand-in for the host platform's com.intellij.execution.ExecutionException.
package com.intellij.execution;

public class ExecutionException {
}
