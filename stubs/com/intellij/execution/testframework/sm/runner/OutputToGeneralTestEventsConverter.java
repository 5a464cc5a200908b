// Stand-in for the host platform's com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter.
package com.intellij.execution.testframework.sm.runner;

public class OutputToGeneralTestEventsConverter {
}
