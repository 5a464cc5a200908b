// Stand-in for the Docker plug-in's com.intellij.docker.compose.service.commands.ComposeServiceUpCmd. No docker-compose runs here: see AbstractServiceCmd.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;

import java.io.IOException;

/** "docker-compose up": starts the service's container; the engine keeps it under the service's name. */
public class ComposeServiceUpCmd extends AbstractServiceCmd<ComposeServiceUpCmd> {
  public ComposeServiceUpCmd(RemoteDockerRuntime runtime) {
    super(runtime);
  }

  /** The service's command given, if any; else a report of the start, as docker-compose prints it. */
  @Override
  public GeneralCommandLine buildCommandLine() {
    return myCommand.isEmpty() ? new GeneralCommandLine("echo", "Started " + myServiceName) : super.buildCommandLine();
  }

  @Override
  public KillableColoredProcessHandler execute() throws IOException, ExecutionException {
    myRuntime.startContainer(myServiceName, container());
    return super.execute();
  }
}
