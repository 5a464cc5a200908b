// Stand-in for the Docker plug-in's com.intellij.docker.compose.service.commands.ComposeServiceExecCmd.
package com.intellij.docker.compose.service.commands;

import java.util.ArrayList;
import java.util.List;

/** "docker-compose exec": a command in a service's running container. */
public class ComposeServiceExecCmd extends AbstractServiceCmd<ComposeServiceExecCmd> {
  private boolean myNoPty;
  private boolean mySetupWorkingDirectory;

  public ComposeServiceExecCmd withNoPty(boolean noPty) {
    myNoPty = noPty;
    return this;
  }

  public ComposeServiceExecCmd withSetupWorkingDirectory(boolean setupWorkingDirectory) {
    mySetupWorkingDirectory = setupWorkingDirectory;
    return this;
  }

  @Override
  protected String getSubcommand() {
    return "exec";
  }

  @Override
  protected List<String> getOptions() {
    List<String> options = new ArrayList<>();
    if (myDetached) options.add("-d");
    if (myNoPty) options.add("-T");
    return options;
  }
}
