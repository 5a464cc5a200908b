// Stand-in for the host platform's com.intellij.execution.runners.ProgramRunner.
package com.intellij.execution.runners;

public class ProgramRunner {
}
