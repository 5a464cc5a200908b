// Stand-in for the host platform's com.intellij.execution.process.ProcessOutputType.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** The kind of a piece of process output: standard output, standard error or the host's own text. */
public class ProcessOutputType extends Key<Object> {
  private final String myName;
  private final ProcessOutputType myBase;

  public ProcessOutputType(String name) {
    this(name, null);
  }

  public ProcessOutputType(String name, ProcessOutputType base) {
    super(name);
    myName = name;
    myBase = base;
  }

  public ProcessOutputType getBaseOutputType() {
    return myBase == null ? this : myBase.getBaseOutputType();
  }

  public boolean isStdout() {
    return getBaseOutputType() == ProcessOutputTypes.STDOUT;
  }

  public boolean isStderr() {
    return getBaseOutputType() == ProcessOutputTypes.STDERR;
  }

  public static boolean isStdout(Key key) {
    return key instanceof ProcessOutputType && ((ProcessOutputType)key).isStdout();
  }

  public static boolean isStderr(Key key) {
    return key instanceof ProcessOutputType && ((ProcessOutputType)key).isStderr();
  }

  public static ProcessOutputType tryCast(Key key) {
    return key instanceof ProcessOutputType ? (ProcessOutputType)key : null;
  }

  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
