// Stand-in for the host platform's com.intellij.execution.process.ColoredProcessHandler.
package com.intellij.execution.process;

public class ColoredProcessHandler {
}
