// Stand-in for the host platform's com.intellij.execution.process.ProcessAdapter.
package com.intellij.execution.process;

public class ProcessAdapter {
}
