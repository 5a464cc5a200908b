// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime.
package com.intellij.docker.remote.run.runtime;

import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.io.IOException;

/** A container of a Docker engine; reached only through an engine connection, which the stand-in host has none of. */
public class RemoteDockerApplicationRuntime {
  /** The state of a container. */
  public interface ContainerState {
    boolean isRunning();
  }

  private final RemoteDockerRuntime myRuntime;
  private final String myContainerId;

  protected RemoteDockerApplicationRuntime(RemoteDockerRuntime runtime, String containerId) {
    myRuntime = runtime;
    myContainerId = containerId;
  }

  public static RemoteDockerApplicationRuntime create(RemoteDockerRuntime runtime, DockerAgentDeploymentConfigImpl config)
    throws ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine in the stand-in host to create a container of " + config.getImage());
  }

  public String getContainerId() {
    return myContainerId;
  }

  public ContainerState inspect() throws ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine in the stand-in host");
  }

  public void start() throws ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine in the stand-in host");
  }

  public void downloadDirectory(String containerPath, File localDirectory, Object progress, String machineName) throws IOException, ServerRuntimeException {
    throw new IOException("No Docker engine in the stand-in host");
  }
}
