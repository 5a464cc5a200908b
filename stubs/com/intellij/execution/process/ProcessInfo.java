// Stand-in for the host platform's com.intellij.execution.process.ProcessInfo.
package com.intellij.execution.process;

import java.util.Optional;

/** A running process as the operating system lists it. */
public class ProcessInfo {
  private final int myPid;
  private final String myCommandLine;
  private final String myExecutableName;
  private final String myArgs;
  private final String myExecutableCannonicalPath;

  public ProcessInfo(int pid, String commandLine, String executableName, String args, String executableCannonicalPath) {
    myPid = pid;
    myCommandLine = commandLine;
    myExecutableName = executableName;
    myArgs = args;
    myExecutableCannonicalPath = executableCannonicalPath;
  }

  static ProcessInfo of(ProcessHandle handle) {
    ProcessHandle.Info info = handle.info();
    String command = info.command().orElse("");
    String args = String.join(" ", info.arguments().orElse(new String[0]));
    String name = command.substring(command.lastIndexOf('/') + 1);
    return new ProcessInfo((int)handle.pid(), info.commandLine().orElse(command), name, args, command);
  }

  public int getPid() {
    return myPid;
  }

  public String getCommandLine() {
    return myCommandLine;
  }

  public String getExecutableName() {
    return myExecutableName;
  }

  public String getArgs() {
    return myArgs;
  }

  /** The canonical path of the executable, when the system gives one. */
  public Optional<String> getExecutableCannonicalPath() {
    return myExecutableCannonicalPath == null || myExecutableCannonicalPath.isEmpty() ? Optional.empty() : Optional.of(myExecutableCannonicalPath);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ProcessInfo && ((ProcessInfo)o).myPid == myPid && ((ProcessInfo)o).myCommandLine.equals(myCommandLine);
  }

  @Override
  public int hashCode() {
    return myPid;
  }

  @Override
  public String toString() {
    return myPid + " " + myCommandLine;
  }
}
