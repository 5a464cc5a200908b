// Stand-in for the Docker plug-in's com.intellij.docker.agent.settings.DockerVolumesFrom.
package com.intellij.docker.agent.settings;

/** The volumes of another container, mounted in a container. */
public class DockerVolumesFrom {
  private final String myContainerName;

  public DockerVolumesFrom(String containerName) {
    myContainerName = containerName;
  }

  public String getContainerName() {
    return myContainerName;
  }

  @Override
  public String toString() {
    return myContainerName;
  }
}
