// Stand-in for the host platform's com.intellij.execution.process.ProcessOutputType.
package com.intellij.execution.process;

public class ProcessOutputType {
}
