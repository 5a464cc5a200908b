// Stand-in for the host platform's com.intellij.execution.wsl.WSLDistribution.
package com.intellij.execution.wsl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A Linux distribution of Windows' subsystem for Linux, run through wsl.exe (only on Windows; none run here). */
public class WSLDistribution {
  private final String myId;

  public WSLDistribution(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  /** The path in the distribution of a Windows path ("C:\\a\\b" is "/mnt/c/a/b"), or null for one that is not absolute. */
  public String getWslPath(String windowsPath) {
    if (windowsPath == null || windowsPath.length() < 2 || windowsPath.charAt(1) != ':') return null;
    return "/mnt/" + Character.toLowerCase(windowsPath.charAt(0)) + windowsPath.substring(2).replace('\\', '/');
  }

  /** The distribution's environment; empty where wsl.exe cannot run. */
  public Map<String, String> getEnvironment() {
    return Collections.emptyMap();
  }

  /** The command line wrapped to run in the distribution: wsl.exe -d id [--cd dir] [sudo] command. */
  public <T extends GeneralCommandLine> T patchCommandLine(T commandLine, Project project, String remoteWorkingDir, boolean askForSudo) {
    List<String> command = new ArrayList<>(commandLine.getCommandLineList(null));
    List<String> prefix = new ArrayList<>(List.of("-d", myId));
    if (remoteWorkingDir != null) {
      prefix.add("--cd");
      prefix.add(remoteWorkingDir);
    }
    prefix.add("--exec");
    if (askForSudo) prefix.add("sudo");
    commandLine.setExePath("wsl.exe");
    commandLine.getParametersList().clearAll();
    commandLine.getParametersList().addAll(prefix);
    commandLine.getParametersList().addAll(command);
    commandLine.setWorkDirectory((String)null);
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
