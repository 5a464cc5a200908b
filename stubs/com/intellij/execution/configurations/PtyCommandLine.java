// Stand-in for the host platform's com.intellij.execution.configurations.PtyCommandLine.
package com.intellij.execution.configurations;

public class PtyCommandLine {
}
