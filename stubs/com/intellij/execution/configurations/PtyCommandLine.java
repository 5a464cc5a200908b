// Stand-in for the host platform's com.intellij.execution.configurations.PtyCommandLine.
package com.intellij.execution.configurations;

/**
 * A command line meant to run in a pseudo-terminal. This stand-in has no terminal library: the process
 * runs with plain pipes, and the terminal's width is passed on in the COLUMNS variable.
 */
public class PtyCommandLine extends GeneralCommandLine {
  private int myInitialColumns = -1;

  public PtyCommandLine() {
  }

  public PtyCommandLine(GeneralCommandLine original) {
    super(original);
  }

  public PtyCommandLine withInitialColumns(int columns) {
    myInitialColumns = columns;
    return this;
  }

  @Override
  protected Process startProcess(ProcessBuilder builder) throws java.io.IOException {
    if (myInitialColumns > 0) builder.environment().putIfAbsent("COLUMNS", String.valueOf(myInitialColumns));
    return super.startProcess(builder);
  }
}
