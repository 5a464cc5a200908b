// Stand-in for the host platform's com.intellij.ssh.RemoteCredentialsUtil.
package com.intellij.ssh;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.process.SshExecProcess;

/** Connections and processes over SSH. */
public final class RemoteCredentialsUtil {
  private RemoteCredentialsUtil() {
  }

  public static ConnectionBuilder connectionBuilder(RemoteCredentials credentials, Project project) {
    return new ConnectionBuilder(credentials);
  }

  public static SshExecProcess.Builder processBuilder(ConnectionBuilder connectionBuilder, GeneralCommandLine commandLine) {
    return new SshExecProcess.Builder(connectionBuilder, commandLine);
  }
}
