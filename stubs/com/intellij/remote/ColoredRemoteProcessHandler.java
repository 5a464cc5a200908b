// Stand-in for the host platform's com.intellij.remote.ColoredRemoteProcessHandler.
package com.intellij.remote;

import com.intellij.execution.process.ColoredProcessHandler;

import java.nio.charset.Charset;

/** A coloured handler of a process that runs on another machine. */
public class ColoredRemoteProcessHandler<T extends RemoteProcess> extends ColoredProcessHandler {
  private final T myRemoteProcess;

  public ColoredRemoteProcessHandler(T process, String commandLine, Charset charset) {
    super(process, commandLine, charset);
    myRemoteProcess = process;
  }

  @Override
  public T getProcess() {
    return myRemoteProcess;
  }
}
