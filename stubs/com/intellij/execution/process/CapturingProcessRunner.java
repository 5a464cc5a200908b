// Stand-in for the host platform's com.intellij.execution.process.CapturingProcessRunner.
package com.intellij.execution.process;

public class CapturingProcessRunner {
}
