// Stand-in for the host platform's com.intellij.execution.executors.DefaultDebugExecutor.
package com.intellij.execution.executors;

public class DefaultDebugExecutor {
}
