// Stand-in for the Docker plug-in's com.intellij.docker.agent.DockerAgentApplication.
package com.intellij.docker.agent;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.util.ExecUtil;
import com.intellij.docker.DockerSettings;

/** A container of a Docker engine, by its id; the docker program does the work. */
public class DockerAgentApplication {
  private final String myContainerId;

  public DockerAgentApplication(String containerId) {
    myContainerId = containerId;
  }

  public String getContainerId() {
    return myContainerId;
  }

  /** Copies a local file or folder into the container. */
  public void copyArchiveToContainer(String hostPath, String containerPath) throws ExecutionException {
    ProcessOutput output = ExecUtil.execAndGetOutput(
      new GeneralCommandLine(DockerSettings.getInstance().getDockerPath(), "cp", hostPath, myContainerId + ":" + containerPath));
    if (output.getExitCode() != 0) throw new ExecutionException("docker cp failed: " + output.getStderr());
  }
}
