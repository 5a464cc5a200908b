// Stand-in for the host platform's com.intellij.execution.RunContentExecutor.
package com.intellij.execution;

public class RunContentExecutor {
}
