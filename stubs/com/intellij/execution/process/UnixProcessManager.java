// Stand-in for the host platform's com.intellij.execution.process.UnixProcessManager.
package com.intellij.execution.process;

public class UnixProcessManager {
}
