// Stand-in for the host platform's com.intellij.execution.process.KillableColoredProcessHandler.
package com.intellij.execution.process;

public class KillableColoredProcessHandler {
}
