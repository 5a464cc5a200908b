// Stand-in for the host platform's com.intellij.execution.filters.Filter.
package com.intellij.execution.filters;

public interface Filter<T> {
}
