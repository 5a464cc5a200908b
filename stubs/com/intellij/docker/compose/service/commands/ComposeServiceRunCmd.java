// Stand-in for the Docker plug-in's com.intellij.docker.compose.service.commands.ComposeServiceRunCmd.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** "docker-compose run": a one-off container of a service. */
public class ComposeServiceRunCmd extends AbstractServiceCmd<ComposeServiceRunCmd> {
  private boolean myNoPty;
  private String myName;
  private RestartPolicy myRestartPolicy;
  private final List<DockerComposePort> myPublishPorts = new ArrayList<>();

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

  @Override
  protected String getSubcommand() {
    return "run";
  }

  @Override
  protected List<String> getOptions() {
    List<String> options = new ArrayList<>();
    if (myDetached) options.add("-d");
    if (myNoPty) options.add("-T");
    if (myName != null) options.add("--name=" + myName);
    for (Map.Entry<String, String> env : myEnvironment.entrySet()) options.add("-e=" + env.getKey() + "=" + env.getValue());
    for (DockerVolumeBinding volume : myVolumes) options.add("-v=" + volume);
    for (DockerComposePort port : myPublishPorts) options.add("-p=" + port);
    return options;
  }

  /** Runs the container in the background; gives its name (or the id that docker-compose prints). */
  public String execDetached() throws ServerRuntimeException, IOException, ExecutionException {
    withDetached(true);
    ProcessOutput output = new CapturingProcessHandler(buildCommandLine()).runProcess();
    if (output.getExitCode() != 0) throw new ServerRuntimeException("docker-compose run failed: " + output.getStderr());
    return myName != null ? myName : output.getStdout().trim();
  }
}
