// Stand-in for the host platform's com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.openapi.util.Key;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Reads a test run's output line by line: "##teamcity[...]" service messages build the test tree,
 * every other line is handed on as plain output (to the running test, and to the console).
 */
public class OutputToGeneralTestEventsConverter {
  private static final String PREFIX = "##teamcity[";

  private final String myTestFrameworkName;
  private final TestConsoleProperties myConsoleProperties;
  private final Map<Key, StringBuilder> myBuffers = new LinkedHashMap<>();
  private final SMTestProxy.SMRootTestProxy myRoot = new SMTestProxy.SMRootTestProxy();
  private final Deque<SMTestProxy> mySuites = new ArrayDeque<>();
  private final Map<String, SMTestProxy> myRunningTests = new LinkedHashMap<>();
  private SMTestProxy myCurrentTest;
  private BiConsumer<String, Key> myTextConsumer = (text, type) -> {
  };

  public OutputToGeneralTestEventsConverter(String testFrameworkName, TestConsoleProperties consoleProperties) {
    myTestFrameworkName = testFrameworkName;
    myConsoleProperties = consoleProperties;
    mySuites.push(myRoot);
    myRoot.setStarted();
  }

  public String getTestFrameworkName() {
    return myTestFrameworkName;
  }

  public SMTestProxy.SMRootTestProxy getRoot() {
    return myRoot;
  }

  public void setLocator(SMTestLocator locator) {
    myRoot.setLocator(locator);
  }

  /** Where the text that is not a service message goes. */
  public void setTextConsumer(BiConsumer<String, Key> textConsumer) {
    myTextConsumer = textConsumer;
  }

  /** Takes a piece of output; whole lines are read, the rest waits for its line end. */
  public void process(String text, Key outputType) {
    StringBuilder buffer = myBuffers.computeIfAbsent(outputType, k -> new StringBuilder());
    buffer.append(text);
    int end;
    while ((end = buffer.indexOf("\n")) >= 0) {
      String line = buffer.substring(0, end + 1);
      buffer.delete(0, end + 1);
      processLine(line, outputType);
    }
  }

  /** Reads what is left of each output, then ends what the run left unfinished. */
  public void flushBufferOnProcessTermination(int exitCode) {
    for (Map.Entry<Key, StringBuilder> entry : myBuffers.entrySet()) {
      if (entry.getValue().length() > 0) processLine(entry.getValue().toString(), entry.getKey());
      entry.getValue().setLength(0);
    }
    for (SMTestProxy child : myRoot.getChildren()) child.setTerminated();
    myRoot.setFinished();
  }

  protected void processLine(String line, Key outputType) {
    int start = line.indexOf(PREFIX);
    String trimmed = line.trim();
    if (start >= 0 && trimmed.endsWith("]")) {
      if (start > 0) passText(line.substring(0, start), outputType);
      handleMessage(trimmed.substring(trimmed.indexOf(PREFIX) + PREFIX.length(), trimmed.length() - 1));
      return;
    }
    passText(line, outputType);
  }

  private void passText(String text, Key outputType) {
    if (myCurrentTest != null && outputType != ProcessOutputTypes.SYSTEM) myCurrentTest.addOutput(text);
    myTextConsumer.accept(text, outputType);
  }

  private void handleMessage(String message) {
    int space = message.indexOf(' ');
    String name = space < 0 ? message : message.substring(0, space);
    Map<String, String> attributes = parseAttributes(space < 0 ? "" : message.substring(space + 1));
    String testName = attributes.get("name");
    switch (name) {
      case "testSuiteStarted" -> {
        SMTestProxy suite = new SMTestProxy(testName, true, attributes.get("locationHint"));
        mySuites.peek().addChild(suite);
        suite.setStarted();
        mySuites.push(suite);
      }
      case "testSuiteFinished" -> {
        if (mySuites.size() > 1) mySuites.pop().setFinished();
      }
      case "testStarted" -> {
        SMTestProxy test = new SMTestProxy(testName, false, attributes.get("locationHint"));
        mySuites.peek().addChild(test);
        test.setStarted();
        myRunningTests.put(testName, test);
        myCurrentTest = test;
      }
      case "testFinished" -> {
        SMTestProxy test = myRunningTests.remove(testName);
        if (test != null) {
          test.setFinished();
          String duration = attributes.get("duration");
          if (duration != null && duration.matches("\\d+")) test.setDuration(Long.parseLong(duration));
        }
        if (test == myCurrentTest) myCurrentTest = null;
      }
      case "testFailed" -> {
        SMTestProxy test = findTest(testName);
        test.setTestFailed(attributes.get("message"), attributes.get("details"), "true".equals(attributes.get("error")));
      }
      case "testIgnored" -> findTest(testName).setTestIgnored(attributes.get("message"));
      case "testStdOut", "testStdErr" -> {
        SMTestProxy test = myRunningTests.get(testName);
        String out = attributes.getOrDefault("out", "");
        if (test != null) test.addOutput(out);
        myTextConsumer.accept(out, name.equals("testStdErr") ? ProcessOutputTypes.STDERR : ProcessOutputTypes.STDOUT);
      }
      case "rootName" -> myRoot.setPresentation(testName);
      // Tree messages such as suiteTreeStarted, suiteTreeNode and treeEnded also land here and are
      // dropped in this stub, unlike the platform, which builds a test tree from them.
      default -> {
        // testCount, enteredTheMatrix, testingStarted, testingFinished and custom messages change no tree
      }
    }
  }

  /** The running test of the name; a test failed or ignored without being started is added as one. */
  private SMTestProxy findTest(String testName) {
    SMTestProxy test = myRunningTests.get(testName);
    if (test == null) {
      test = new SMTestProxy(testName, false, null);
      mySuites.peek().addChild(test);
    }
    return test;
  }

  /** Reads name='value' pairs; '|' escapes ' | [ ] and stands for n (newline) and r. */
  static Map<String, String> parseAttributes(String text) {
    Map<String, String> result = new LinkedHashMap<>();
    int i = 0;
    while (i < text.length()) {
      int eq = text.indexOf("='", i);
      if (eq < 0) break;
      String key = text.substring(i, eq).trim();
      StringBuilder value = new StringBuilder();
      int j = eq + 2;
      while (j < text.length() && text.charAt(j) != '\'') {
        char c = text.charAt(j);
        if (c == '|' && j + 1 < text.length()) {
          char next = text.charAt(++j);
          // Only |n and |r are mapped to line breaks here, and any other escaped character is kept
          // as it is. So |x, |l, |p and |0x codes come out as plain letters in this stub, unlike
          // the service-message format, which maps them to other characters.
          value.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
        }
        else {
          value.append(c);
        }
        j++;
      }
      result.put(key, value.toString());
      i = j + 1;
    }
    return result;
  }
}
