// Stand-in for the host platform's com.intellij.execution.process.ProcessListener.
package com.intellij.execution.process;

public class ProcessListener {
}
