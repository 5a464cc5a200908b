// Stand-in for the host platform's com.intellij.execution.testframework.sm.SMCustomMessagesParsing.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;

/** Console properties that read the test run's output with their own converter. */
public interface SMCustomMessagesParsing {
  OutputToGeneralTestEventsConverter createTestEventsConverter(String testFrameworkName, TestConsoleProperties consoleProperties);
}
