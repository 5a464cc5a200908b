// Stand-in for the host platform's com.intellij.execution.testframework.TestConsoleProperties.
package com.intellij.execution.testframework;

public class TestConsoleProperties {
}
