// Stand-in for the host platform's com.intellij.execution.testframework.TestFrameworkRunningModel.
package com.intellij.execution.testframework;

/** A test run's tree and the properties of its console. */
public interface TestFrameworkRunningModel {
  TestConsoleProperties getProperties();

  AbstractTestProxy getRoot();

  default boolean isRunning() {
    return getRoot().isInProgress();
  }
}
