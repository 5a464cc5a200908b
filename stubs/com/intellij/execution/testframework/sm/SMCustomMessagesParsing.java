// Stand-in for the host platform's com.intellij.execution.testframework.sm.SMCustomMessagesParsing.
package com.intellij.execution.testframework.sm;

public interface SMCustomMessagesParsing {
}
