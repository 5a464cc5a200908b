// Stand-in for the Docker plug-in's com.intellij.docker.agent.settings.DockerVolumesFrom.
package com.intellij.docker.agent.settings;

/** The volumes of another container, mounted in a container: the container's name and the host folders bound in it. */
public class DockerVolumesFrom {
  private final String myContainerName;
  private final DockerVolumeBinding[] myVolumes;

  public DockerVolumesFrom(String containerName, DockerVolumeBinding... volumes) {
    myContainerName = containerName;
    myVolumes = volumes;
  }

  public String getContainerName() {
    return myContainerName;
  }

  public DockerVolumeBinding[] getVolumes() {
    return myVolumes;
  }

  @Override
  public String toString() {
    return myContainerName;
  }
}
