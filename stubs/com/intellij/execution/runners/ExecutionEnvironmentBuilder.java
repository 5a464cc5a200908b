// Stand-in for the host platform's com.intellij.execution.runners.ExecutionEnvironmentBuilder.
package com.intellij.execution.runners;

public class ExecutionEnvironmentBuilder {
}
