// Stand-in for the host platform's com.intellij.execution.process.ProcessInfo.
package com.intellij.execution.process;

public class ProcessInfo {
}
