// Stand-in for the Docker plug-in's com.intellij.docker.agent.settings.DockerVolumeBinding.
package com.intellij.docker.agent.settings;

/** A host folder mounted in a container. */
public interface DockerVolumeBinding {
  String getContainerPath();

  String getHostPath();

  boolean isReadOnly();
}
