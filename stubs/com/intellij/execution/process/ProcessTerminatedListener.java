// Stand-in for the host platform's com.intellij.execution.process.ProcessTerminatedListener.
package com.intellij.execution.process;

public class ProcessTerminatedListener {
}
