// Stand-in for the host platform's com.intellij.execution.configurations.GeneralCommandLine.
package com.intellij.execution.configurations;

public class GeneralCommandLine {
}
