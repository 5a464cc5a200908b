// Stand-in for the host platform's com.intellij.execution.process.OSProcessManager.
package com.intellij.execution.process;

public class OSProcessManager {
}
