// Stand-in for the host platform's com.intellij.execution.BeforeRunTask.
package com.intellij.execution;

public class BeforeRunTask<T> {
}
