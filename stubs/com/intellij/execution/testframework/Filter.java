// Stand-in for the host platform's com.intellij.execution.testframework.Filter.
package com.intellij.execution.testframework;

public interface Filter<T> {
}
