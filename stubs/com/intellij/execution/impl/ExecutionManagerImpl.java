// Stand-in for the host platform's com.intellij.execution.impl.ExecutionManagerImpl.
package com.intellij.execution.impl;

public class ExecutionManagerImpl {
}
