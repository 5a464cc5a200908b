// Stand-in for the host platform's com.intellij.execution.process.OSProcessHandler.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import com.intellij.util.io.BaseOutputReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/** Reads a process's standard output and error on their own threads and reports the exit code. */
public class OSProcessHandler extends BaseProcessHandler<Process> {
  private Thread myStdoutReader;
  private Thread myStderrReader;

  public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    this(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.getCharset());
  }

  public OSProcessHandler(Process process, String commandLine) {
    this(process, commandLine, null);
  }

  public OSProcessHandler(Process process, String commandLine, Charset charset) {
    super(process, commandLine, charset);
  }

  @Override
  public void startNotify() {
    if (isStartNotified()) return;
    super.startNotify();
    myStdoutReader = reader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT, "stdout");
    myStderrReader = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR, "stderr");
    Thread waiter = new Thread(() -> {
      int exitCode;
      try {
        exitCode = myProcess.waitFor();
        myStdoutReader.join();
        myStderrReader.join();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
      onOSProcessTerminated(exitCode);
    }, "process waiter: " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  protected void onOSProcessTerminated(int exitCode) {
    notifyProcessTerminated(exitCode);
  }

  /** How the output is read: blocking or not, and whether a line without its end yet is handed on. */
  protected BaseOutputReader.Options readerOptions() {
    return new BaseOutputReader.Options();
  }

  private Thread reader(InputStream stream, Key outputType, String name) {
    // Of the options, only sendIncompleteLines is read in this stub; the platform also follows
    // their read policy, line splitting and separators.
    BaseOutputReader.Options options = readerOptions();
    Thread thread = new Thread(() -> {
      try (Reader reader = new InputStreamReader(stream, getCharset())) {
        char[] buffer = new char[8192];
        StringBuilder line = new StringBuilder();
        int n;
        while ((n = reader.read(buffer)) > 0) {
          for (int i = 0; i < n; i++) {
            line.append(buffer[i]);
            if (buffer[i] == '\n') {
              onTextAvailable(line.toString(), outputType);
              line.setLength(0);
            }
          }
          if (line.length() > 0 && options.sendIncompleteLines() && !reader.ready()) {
            onTextAvailable(line.toString(), outputType);
            line.setLength(0);
          }
        }
        if (line.length() > 0) onTextAvailable(line.toString(), outputType);
      }
      catch (IOException ignored) {
        // the stream closes when the process is destroyed
      }
    }, name + " reader: " + myCommandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  /** Text read from the process, before it is handed to the listeners. */
  protected void onTextAvailable(String text, Key outputType) {
    notifyTextAvailable(text, outputType);
  }

  @Override
  protected void destroyProcessImpl() {
    doDestroyProcess();
    if (!isStartNotified()) notifyProcessTerminated(-1);
  }
}
