// Stand-in for the Docker plug-in's com.intellij.docker.remote.DockerComposeContainerUtil.
package com.intellij.docker.remote;

import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;

/** Finds the running container of a compose service. */
public final class DockerComposeContainerUtil {
  private DockerComposeContainerUtil() {
  }

  /** The container of the service, or null when it does not run. */
  public static DockerAgentApplication findContainerByServiceName(RemoteDockerRuntime runtime, DockerComposeCredentialsHolder credentials)
    throws ServerRuntimeException {
    RemoteDockerApplicationRuntime container = runtime.findContainerByName(credentials.getComposeServiceName());
    return container == null ? null : new DockerAgentApplication(container.getContainerId());
  }
}
