// Stand-in for the Docker plug-in's com.intellij.docker.compose.service.commands.ComposeServiceRunCmd. No docker-compose runs here: see AbstractServiceCmd.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** "docker-compose run": a one-off container of a service. */
public class ComposeServiceRunCmd extends AbstractServiceCmd<ComposeServiceRunCmd> {
  private boolean myNoPty;
  private String myName;
  private RestartPolicy myRestartPolicy;
  private final List<DockerComposePort> myPublishPorts = new ArrayList<>();

  public ComposeServiceRunCmd(RemoteDockerRuntime runtime) {
    super(runtime);
  }

  public ComposeServiceRunCmd withNoPty(boolean noPty) {
    myNoPty = noPty;
    return this;
  }

  public ComposeServiceRunCmd withName(String name) {
    myName = name;
    return this;
  }

  public ComposeServiceRunCmd withRestartPolicy(RestartPolicy restartPolicy) {
    myRestartPolicy = restartPolicy;
    return this;
  }

  public ComposeServiceRunCmd withPublishPorts(List<DockerComposePort> ports) {
    myPublishPorts.addAll(ports);
    return this;
  }

  /** Runs the container in the background, its command started and not waited for; gives its name. */
  public String execDetached() throws ServerRuntimeException, IOException, ExecutionException {
    withDetached(true);
    String name = myName != null ? myName : myServiceName + "_run_" + System.nanoTime();
    myRuntime.startContainer(name, container());
    buildCommandLine().createProcess();
    return name;
  }
}
