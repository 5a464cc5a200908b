// Stand-in for the host platform's com.intellij.execution.filters.TextConsoleBuilderFactory.
package com.intellij.execution.filters;

public class TextConsoleBuilderFactory {
}
