// Stand-in for the host platform's com.intellij.execution.filters.ConsoleFilterProvider.
package com.intellij.execution.filters;

public interface ConsoleFilterProvider {
}
