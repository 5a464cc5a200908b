// Stand-in for the host platform's com.intellij.execution.impl.ConsoleViewImpl.
package com.intellij.execution.impl;

public class ConsoleViewImpl {
}
