// Stand-in for the host platform's com.intellij.execution.testframework.sm.TestsLocationProviderUtil.
package com.intellij.execution.testframework.sm;

public class TestsLocationProviderUtil {
}
