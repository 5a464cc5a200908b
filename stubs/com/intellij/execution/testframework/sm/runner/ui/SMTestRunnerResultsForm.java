// Stand-in for the host platform's com.intellij.execution.testframework.sm.runner.ui.SMTestRunnerResultsForm.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.TestFrameworkRunningModel;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;

import java.io.PrintStream;

/** The results of a test run: its tree; prints it with a count of passed, failed and ignored tests. */
public class SMTestRunnerResultsForm implements TestFrameworkRunningModel {
  private final TestConsoleProperties myProperties;
  private final SMTestProxy.SMRootTestProxy myRoot;

  public SMTestRunnerResultsForm(TestConsoleProperties properties, SMTestProxy.SMRootTestProxy root) {
    myProperties = properties;
    myRoot = root;
  }

  @Override
  public TestConsoleProperties getProperties() {
    return myProperties;
  }

  @Override
  public SMTestProxy.SMRootTestProxy getRoot() {
    return myRoot;
  }

  public void printResults(PrintStream out) {
    int[] counts = new int[3];
    for (SMTestProxy child : myRoot.getChildren()) print(child, 0, out, counts);
    out.println("Tests: " + (counts[0] + counts[1] + counts[2]) + ", passed: " + counts[0] + ", failed: " + counts[1] + ", ignored: "
                + counts[2]);
  }

  private static void print(SMTestProxy node, int depth, PrintStream out, int[] counts) {
    String status = node.getState().name();
    out.println("  ".repeat(depth) + (node.isSuite() ? "[suite] " : "[test] ") + node.getName() + ": " + status
                + (node.getErrorMessage() != null && node.isDefect() ? " - " + node.getErrorMessage() : ""));
    if (!node.isSuite()) {
      if (node.isPassed()) counts[0]++;
      else if (node.isIgnored()) counts[2]++;
      else counts[1]++;
    }
    for (SMTestProxy child : node.getChildren()) print(child, depth + 1, out, counts);
  }
}
