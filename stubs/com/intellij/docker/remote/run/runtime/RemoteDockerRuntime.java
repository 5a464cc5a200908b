// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.runtime.RemoteDockerRuntime. No Docker engine runs here: the engine is this machine, which runs a container's commands as local processes.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A connection to a Docker engine. The stand-in's engine is this machine: its named containers are those that it was asked
 * to start while the host runs, kept in memory.
 */
public class RemoteDockerRuntime {
  private static final Map<String, RemoteDockerApplicationRuntime> ourContainers = new ConcurrentHashMap<>();

  private final DockerCloudConfiguration myAccount;

  private RemoteDockerRuntime(DockerCloudConfiguration account) {
    myAccount = account;
  }

  public static RemoteDockerRuntime create(DockerCloudConfiguration account, Project project) throws ServerRuntimeException {
    return new RemoteDockerRuntime(account);
  }

  public DockerCloudConfiguration getAccount() {
    return myAccount;
  }

  /** The container of the name, or null when the engine has none. */
  public RemoteDockerApplicationRuntime findContainerByName(String name) throws ServerRuntimeException {
    return ourContainers.get(name);
  }

  /** Starts a container of the configuration under the name: the engine keeps it. */
  public RemoteDockerApplicationRuntime startContainer(String name, DockerAgentDeploymentConfigImpl config) {
    RemoteDockerApplicationRuntime container = new RemoteDockerApplicationRuntime(this, name, config);
    ourContainers.put(name, container);
    return container;
  }
}
