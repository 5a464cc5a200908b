// Stand-in for the host platform's com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil.
package com.intellij.execution.testframework.sm;

public class SMTestRunnerConnectionUtil {
}
