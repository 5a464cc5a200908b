// Stand-in for the host platform's com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.testframework.TestConsoleProperties;

/** The console of a test run: the run's plain output, and the results form with its test tree. */
public class SMTRunnerConsoleView extends ConsoleViewImpl {
  private final TestConsoleProperties myProperties;
  private final SMTestRunnerResultsForm myResultsViewer;

  public SMTRunnerConsoleView(TestConsoleProperties properties, SMTestRunnerResultsForm resultsViewer) {
    super(properties.getProject(), true);
    myProperties = properties;
    myResultsViewer = resultsViewer;
  }

  public TestConsoleProperties getProperties() {
    return myProperties;
  }

  public SMTestRunnerResultsForm getResultsViewer() {
    return myResultsViewer;
  }
}
