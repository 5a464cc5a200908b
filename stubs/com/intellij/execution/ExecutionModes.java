// Stand-in for the host platform's com.intellij.execution.ExecutionModes.
package com.intellij.execution;

/** The ways of waiting for an external process. */
public final class ExecutionModes {
  private ExecutionModes() {
  }

  /** Waits in the calling thread, for at most the timeout in seconds (-1: no limit). */
  public static class SameThreadMode extends ExecutionMode {
    private final int myTimeout;

    public SameThreadMode() {
      this(true);
    }

    public SameThreadMode(int timeoutInSeconds) {
      this(true, null, timeoutInSeconds);
    }

    public SameThreadMode(boolean cancelable) {
      this(cancelable, null, -1);
    }

    public SameThreadMode(String title) {
      this(true, title, -1);
    }

    public SameThreadMode(boolean cancelable, String title, int timeoutInSeconds) {
      super(cancelable, title, null, false, false);
      myTimeout = timeoutInSeconds;
    }

    @Override
    public int getTimeout() {
      return myTimeout <= 0 ? -1 : myTimeout * 1000;
    }
  }

  /** Lets the process run on while the caller goes on. */
  public static class BackGroundMode extends ExecutionMode {
    public BackGroundMode(String title) {
      this(true, title);
    }

    public BackGroundMode(boolean cancelable, String title) {
      super(cancelable, title, null, true, false);
    }
  }

  /** Waits for the process as a modal task would: in this stand-in, in the calling thread. */
  public static class ModalProgressMode extends ExecutionMode {
    public ModalProgressMode(String title) {
      super(true, title, null, false, true);
    }
  }
}
