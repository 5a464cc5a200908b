// Stand-in for the host platform's com.intellij.execution.process.ProcessHandler.
package com.intellij.execution.process;

public class ProcessHandler {
}
