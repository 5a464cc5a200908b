// Stand-in for the host platform's com.intellij.execution.process.ProcessOutput.
package com.intellij.execution.process;

import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What a finished process wrote, and how it ended. */
public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private int myExitCode = -1;
  private boolean myTimeout;
  private boolean myCancelled;

  public ProcessOutput() {
  }

  public ProcessOutput(int exitCode) {
    myExitCode = exitCode;
  }

  public ProcessOutput(String stdout, String stderr, int exitCode, boolean timeout, boolean cancelled) {
    myStdout.append(stdout);
    myStderr.append(stderr);
    myExitCode = exitCode;
    myTimeout = timeout;
    myCancelled = cancelled;
  }

  public synchronized void appendStdout(String text) {
    myStdout.append(text);
  }

  public synchronized void appendStderr(String text) {
    myStderr.append(text);
  }

  public synchronized String getStdout() {
    return myStdout.toString();
  }

  public synchronized String getStderr() {
    return myStderr.toString();
  }

  public List<String> getStdoutLines() {
    return lines(getStdout());
  }

  private static List<String> lines(String text) {
    List<String> result = new ArrayList<>(Arrays.asList(text.split("\r?\n|\r")));
    while (!result.isEmpty() && result.get(result.size() - 1).isEmpty()) result.remove(result.size() - 1);
    return result;
  }

  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
  }

  public int getExitCode() {
    return myExitCode;
  }

  public void setTimeout() {
    myTimeout = true;
  }

  public boolean isTimeout() {
    return myTimeout;
  }

  public void setCancelled() {
    myCancelled = true;
  }

  public boolean isCancelled() {
    return myCancelled;
  }

  /** True when the process ended by itself with exit code 0; else logs what it wrote. */
  public boolean checkSuccess(Logger logger) {
    // The logger argument is ignored in this stub, which prints the failure to standard error
    // instead; the platform's version writes it to the given logger.
    if (myExitCode == 0 && !myTimeout && !myCancelled) return true;
    System.err.println((myTimeout ? "timed out" : myCancelled ? "cancelled" : "exit code " + myExitCode) + "\nstdout:\n" + getStdout()
                + "\nstderr:\n" + getStderr());
    return false;
  }

  @Override
  public String toString() {
    return "exit code " + myExitCode + "\nstdout:\n" + getStdout() + "\nstderr:\n" + getStderr();
  }
}
