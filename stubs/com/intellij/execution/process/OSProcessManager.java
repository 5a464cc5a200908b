// Stand-in for the host platform's com.intellij.execution.process.OSProcessManager.
package com.intellij.execution.process;

import java.util.ArrayList;
import java.util.List;

/** What the operating system says of the running processes. */
public class OSProcessManager {
  private static final OSProcessManager ourInstance = new OSProcessManager();

  public static OSProcessManager getInstance() {
    return ourInstance;
  }

  /** The command lines of the processes this user can see; null when they cannot be read. */
  public List<String> getCommandLinesOfRunningProcesses() {
    // Never null in this stub; command lines that cannot be read are skipped.
    List<String> result = new ArrayList<>();
    ProcessHandle.allProcesses().forEach(handle -> handle.info().commandLine().ifPresent(result::add));
    return result;
  }
}
