// Stand-in for the host platform's com.intellij.execution.filters.TextConsoleBuilder.
package com.intellij.execution.filters;

public class TextConsoleBuilder {
}
