// Stand-in for the host platform's com.intellij.execution.runners.ExecutionEnvironment.
package com.intellij.execution.runners;

public class ExecutionEnvironment {
}
