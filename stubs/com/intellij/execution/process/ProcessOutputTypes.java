// Stand-in for the host platform's com.intellij.execution.process.ProcessOutputTypes.
package com.intellij.execution.process;

public class ProcessOutputTypes {
}
