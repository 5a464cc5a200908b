// Stand-in for the host platform's com.intellij.execution.console.ProcessBackedConsoleExecuteActionHandler.
package com.intellij.execution.console;

import com.intellij.execution.process.ProcessHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Sends each line typed in a console to a process's input. */
public class ProcessBackedConsoleExecuteActionHandler extends BaseConsoleExecuteActionHandler {
  private volatile ProcessHandler myProcessHandler;

  public ProcessBackedConsoleExecuteActionHandler(ProcessHandler processHandler, boolean preserveMarkup) {
    super(preserveMarkup);
    myProcessHandler = processHandler;
  }

  public void setProcessHandler(ProcessHandler processHandler) {
    myProcessHandler = processHandler;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public boolean isProcessTerminated() {
    return myProcessHandler == null || myProcessHandler.isProcessTerminated();
  }

  @Override
  protected void execute(String text, LanguageConsoleView consoleView) {
    processLine(text.endsWith("\n") ? text : text + "\n");
  }

  public void processLine(String line) {
    ProcessHandler handler = myProcessHandler;
    if (handler == null) return;
    OutputStream input = handler.getProcessInput();
    if (input == null) return;
    try {
      // This stub always encodes as UTF-8; the platform's handler uses the process handler's
      // charset where it has one.
      input.write(line.getBytes(StandardCharsets.UTF_8));
      input.flush();
    }
    catch (IOException e) {
      System.err.println("Cannot send to the process: " + e.getMessage());
    }
  }
}
