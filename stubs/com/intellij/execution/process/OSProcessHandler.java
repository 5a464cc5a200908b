// Stand-in for the host platform's com.intellij.execution.process.OSProcessHandler.
package com.intellij.execution.process;

public class OSProcessHandler {
}
