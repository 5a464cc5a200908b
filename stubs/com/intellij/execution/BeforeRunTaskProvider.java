// Stand-in for the host platform's com.intellij.execution.BeforeRunTaskProvider.
package com.intellij.execution;

public class BeforeRunTaskProvider<T> {
}
