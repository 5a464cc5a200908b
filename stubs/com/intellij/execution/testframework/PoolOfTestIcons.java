// Stand-in for the host platform's com.intellij.execution.testframework.PoolOfTestIcons.
package com.intellij.execution.testframework;

public class PoolOfTestIcons {
}
