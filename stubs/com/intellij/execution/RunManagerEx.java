// Stand-in for the host platform's com.intellij.execution.RunManagerEx.
package com.intellij.execution;

public class RunManagerEx {
}
