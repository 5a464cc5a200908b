// Stand-in for the host platform's com.intellij.execution.process.ProcessOutput.
package com.intellij.execution.process;

public class ProcessOutput {
}
