// Stand-in for the host platform's com.intellij.execution.executors.DefaultRunExecutor.
package com.intellij.execution.executors;

public class DefaultRunExecutor {
}
