// Stand-in for the host platform's com.intellij.execution.process.CapturingProcessAdapter.
package com.intellij.execution.process;

public class CapturingProcessAdapter {
}
