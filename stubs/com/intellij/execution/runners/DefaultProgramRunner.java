// Stand-in for the host platform's com.intellij.execution.runners.DefaultProgramRunner.
package com.intellij.execution.runners;

public class DefaultProgramRunner {
}
