// Stand-in for the host platform's com.intellij.execution.process.BaseProcessHandler.
package com.intellij.execution.process;

import java.io.OutputStream;
import java.nio.charset.Charset;

/** A handler of an operating system process, with the command line it came from. */
public abstract class BaseProcessHandler<T extends Process> extends ProcessHandler {
  protected final T myProcess;
  protected final String myCommandLine;
  protected final Charset myCharset;

  public BaseProcessHandler(T process, String commandLine, Charset charset) {
    myProcess = process;
    myCommandLine = commandLine;
    myCharset = charset == null ? Charset.defaultCharset() : charset;
  }

  public T getProcess() {
    return myProcess;
  }

  public String getCommandLine() {
    return myCommandLine;
  }

  public Charset getCharset() {
    return myCharset;
  }

  @Override
  public OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }

  @Override
  protected void destroyProcessImpl() {
    doDestroyProcess();
  }

  protected void doDestroyProcess() {
    myProcess.destroy();
  }

  @Override
  protected void detachProcessImpl() {
    notifyProcessDetached();
  }
}
