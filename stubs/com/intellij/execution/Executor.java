// Stand-in for the host platform's com.intellij.execution.Executor.
package com.intellij.execution;

public class Executor {
}
