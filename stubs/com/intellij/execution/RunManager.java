// Stand-in for the host platform's com.intellij.execution.RunManager.
package com.intellij.execution;

public class RunManager {
}
