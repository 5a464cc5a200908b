// Stand-in for the host platform's com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.ui.ConsoleView;

import java.util.ArrayList;
import java.util.List;

/** The properties of a console for a test run that reports its tests in service messages. */
public class SMTRunnerConsoleProperties extends TestConsoleProperties {
  private final RunConfiguration myConfiguration;
  private final String myTestFrameworkName;
  private final List<Filter> myStackTraceFilters = new ArrayList<>();
  private boolean myPreservePresentableName;

  public SMTRunnerConsoleProperties(RunConfiguration config, String testFrameworkName, Executor executor) {
    super(config.getProject(), executor);
    myConfiguration = config;
    myTestFrameworkName = testFrameworkName;
  }

  @Override
  public RunProfile getConfiguration() {
    return myConfiguration;
  }

  public String getTestFrameworkName() {
    return myTestFrameworkName;
  }

  public SMTestLocator getTestLocator() {
    return null;
  }

  public boolean serviceMessageHasNewLinePrefix() {
    return false;
  }

  /**
   * Filters are only kept in a list in this stub, unlike the platform, which applies them to the
   * text the test console shows.
   */
  public void addStackTraceFilter(Filter filter) {
    myStackTraceFilters.add(filter);
  }

  public void setPreservePresentableName(boolean preservePresentableName) {
    myPreservePresentableName = preservePresentableName;
  }

  public AbstractRerunFailedTestsAction createRerunFailedTestsAction(ConsoleView consoleView) {
    return null;
  }
}
