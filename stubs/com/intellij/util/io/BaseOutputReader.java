// Stand-in for the host platform's com.intellij.util.io.BaseOutputReader.
package com.intellij.util.io;

/** Reads a process's output; its options say whether reads block and whether output is split into lines. */
public abstract class BaseOutputReader {
  public enum SleepingPolicy {BLOCKING, NON_BLOCKING}

  public static class Options {
    public static final Options BLOCKING = new Options(SleepingPolicy.BLOCKING);
    public static final Options NON_BLOCKING = new Options(SleepingPolicy.NON_BLOCKING);

    private final SleepingPolicy myPolicy;

    public Options() {
      this(SleepingPolicy.NON_BLOCKING);
    }

    private Options(SleepingPolicy policy) {
      myPolicy = policy;
    }

    public SleepingPolicy policy() {
      return myPolicy;
    }

    public boolean sendIncompleteLines() {
      return true;
    }

  }
}
