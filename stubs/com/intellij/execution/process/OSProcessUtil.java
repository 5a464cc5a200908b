// Stand-in for the host platform's com.intellij.execution.process.OSProcessUtil.
package com.intellij.execution.process;

/** Operating system process ids. */
public final class OSProcessUtil {
  private OSProcessUtil() {
  }

  public static int getProcessID(Process process) {
    return (int)process.pid();
  }

  public static ProcessInfo[] getProcessList() {
    return ProcessHandle.allProcesses().map(ProcessInfo::of).toArray(ProcessInfo[]::new);
  }
}
