// Stand-in for the host platform's com.intellij.execution.wsl.WSLDistribution. No Windows subsystem for Linux runs here: the distribution is this machine's Linux, and it runs a command as a local process, in the folder that the command names.
package com.intellij.execution.wsl;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A Linux distribution of Windows' subsystem for Linux; in the stand-in host, this machine's Linux. */
public class WSLDistribution {
  private final String myId;

  public WSLDistribution(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  /**
   * The path in the distribution of a path of the machine: a Windows one ("C:\\a\\b") is under /mnt ("/mnt/c/a/b"), a path
   * of this machine is the same in its distribution; null for one that is not absolute.
   */
  public String getWslPath(String windowsPath) {
    if (windowsPath != null && windowsPath.startsWith("/")) return windowsPath;
    if (windowsPath == null || windowsPath.length() < 2 || windowsPath.charAt(1) != ':') return null;
    return "/mnt/" + Character.toLowerCase(windowsPath.charAt(0)) + windowsPath.substring(2).replace('\\', '/');
  }

  /** The distribution's environment: this machine's. */
  public Map<String, String> getEnvironment() {
    return System.getenv();
  }

  /** The command line made to run in the distribution, this machine: in the distribution's folder given, with sudo when asked. */
  public <T extends GeneralCommandLine> T patchCommandLine(T commandLine, Project project, String remoteWorkingDir, boolean askForSudo) {
    if (askForSudo) {
      List<String> command = new ArrayList<>(commandLine.getCommandLineList(null));
      commandLine.setExePath("sudo");
      commandLine.getParametersList().clearAll();
      commandLine.getParametersList().addAll(command);
    }
    if (remoteWorkingDir != null) commandLine.setWorkDirectory(remoteWorkingDir);
    return commandLine;
  }

  public <T extends ProcessHandler> T patchProcessHandler(GeneralCommandLine commandLine, T processHandler) {
    return processHandler;
  }

  @Override
  public String toString() {
    return myId;
  }
}
