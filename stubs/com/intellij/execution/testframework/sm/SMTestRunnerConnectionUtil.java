// Stand-in for the host platform's com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.TestStateStorage;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.testframework.sm.runner.ui.SMTestRunnerResultsForm;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.Key;

import java.util.Date;

/** Joins a test run's process to a test console: its output is read into a test tree, printed at the end. */
public final class SMTestRunnerConnectionUtil {
  private SMTestRunnerConnectionUtil() {
  }

  public static ConsoleView createAndAttachConsole(String testFrameworkName, ProcessHandler processHandler,
                                                   TestConsoleProperties consoleProperties) {
    OutputToGeneralTestEventsConverter converter = consoleProperties instanceof SMCustomMessagesParsing
                                                   ? ((SMCustomMessagesParsing)consoleProperties).createTestEventsConverter(testFrameworkName, consoleProperties)
                                                   : new OutputToGeneralTestEventsConverter(testFrameworkName, consoleProperties);
    if (consoleProperties instanceof SMTRunnerConsoleProperties) {
      converter.setLocator(((SMTRunnerConsoleProperties)consoleProperties).getTestLocator());
    }
    SMTestRunnerResultsForm results = new SMTestRunnerResultsForm(consoleProperties, converter.getRoot());
    SMTRunnerConsoleView console = new SMTRunnerConsoleView(consoleProperties, results);
    converter.setTextConsumer((text, type) -> console.print(text, ConsoleViewContentType.getConsoleViewType(type)));
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        converter.process(event.getText(), outputType);
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        converter.flushBufferOnProcessTermination(event.getExitCode());
        if (consoleProperties.getProject() != null) recordStates(TestStateStorage.getInstance(consoleProperties.getProject()), converter.getRoot());
      }
    });
    return console;
  }

  /** Keeps each located test's result, for the run markers to show. */
  private static void recordStates(TestStateStorage storage, SMTestProxy node) {
    if (node.getLocationUrl() != null) {
      storage.writeState(node.getLocationUrl(), new TestStateStorage.Record(magnitude(node.getState()), new Date(), 0, -1, null,
                                                                            node.getErrorMessage(), null));
    }
    for (SMTestProxy child : node.getChildren()) recordStates(storage, child);
  }

  private static int magnitude(SMTestProxy.State state) {
    return switch (state) {
      case PASSED -> 1;
      case IGNORED -> 2;
      case NOT_RUN, RUNNING -> 0;
      case FAILED -> RunLineMarkerContributor.FAILED_MAGNITUDE;
      case TERMINATED -> RunLineMarkerContributor.FAILED_MAGNITUDE + 1;
      case ERROR -> RunLineMarkerContributor.FAILED_MAGNITUDE + 2;
    };
  }
}
