// Stand-in for the host platform's com.intellij.execution.console.ConsoleRootType.
package com.intellij.execution.console;

public class ConsoleRootType {
}
