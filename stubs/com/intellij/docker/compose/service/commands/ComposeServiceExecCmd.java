// Stand-in for the Docker plug-in's com.intellij.docker.compose.service.commands.ComposeServiceExecCmd. No docker-compose runs here: see AbstractServiceCmd.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;

/** "docker-compose exec": a command in a service's running container. */
public class ComposeServiceExecCmd extends AbstractServiceCmd<ComposeServiceExecCmd> {
  private boolean myNoPty;
  private boolean mySetupWorkingDirectory;

  public ComposeServiceExecCmd(RemoteDockerRuntime runtime) {
    super(runtime);
  }

  public ComposeServiceExecCmd withNoPty(boolean noPty) {
    myNoPty = noPty;
    return this;
  }

  public ComposeServiceExecCmd withSetupWorkingDirectory(boolean setupWorkingDirectory) {
    mySetupWorkingDirectory = setupWorkingDirectory;
    return this;
  }
}
