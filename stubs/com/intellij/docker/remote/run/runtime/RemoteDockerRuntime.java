// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.runtime.RemoteDockerRuntime.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.util.ServerRuntimeException;

/**
 * A connection to a Docker engine. No Docker engine runs in the stand-in host: making a connection
 * fails with a ServerRuntimeException that says so, which is where the plug-in's Docker support stops.
 */
public class RemoteDockerRuntime {
  private final DockerCloudConfiguration myAccount;

  private RemoteDockerRuntime(DockerCloudConfiguration account) {
    myAccount = account;
  }

  public static RemoteDockerRuntime create(DockerCloudConfiguration account, Project project) throws ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine is reachable at " + (account == null ? "the default address" : account.getApiUrl())
                                      + " from the stand-in host");
  }

  public DockerCloudConfiguration getAccount() {
    return myAccount;
  }

  /** The container of the name, or null when the engine has none. */
  public RemoteDockerApplicationRuntime findContainerByName(String name) throws ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine in the stand-in host");
  }
}
