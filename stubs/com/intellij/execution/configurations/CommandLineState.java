// Stand-in for the host platform's com.intellij.execution.configurations.CommandLineState.
package com.intellij.execution.configurations;

public class CommandLineState {
}
