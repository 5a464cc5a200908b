// Stand-in for the host platform's com.intellij.execution.process.CommandLineArgumentsProvider.
package com.intellij.execution.process;

public class CommandLineArgumentsProvider {
}
