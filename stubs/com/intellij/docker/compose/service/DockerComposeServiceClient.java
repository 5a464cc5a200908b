// Stand-in for the Docker plug-in's com.intellij.docker.compose.service.DockerComposeServiceClient. No docker-compose runs here: its commands run on this machine (see AbstractServiceCmd).
package com.intellij.docker.compose.service;

import com.intellij.docker.compose.service.commands.ComposeServiceExecCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;

/** Makes docker-compose commands for an engine. */
public class DockerComposeServiceClient {
  private final RemoteDockerRuntime myRuntime;

  private DockerComposeServiceClient(RemoteDockerRuntime runtime) {
    myRuntime = runtime;
  }

  public static DockerComposeServiceClient getInstance(RemoteDockerRuntime runtime) {
    return new DockerComposeServiceClient(runtime);
  }

  public ComposeServiceUpCmd upServicesCmd() {
    return new ComposeServiceUpCmd(myRuntime);
  }

  public ComposeServiceRunCmd runServiceCmd() {
    return new ComposeServiceRunCmd(myRuntime);
  }

  public ComposeServiceExecCmd execServiceCmd() {
    return new ComposeServiceExecCmd(myRuntime);
  }
}
