// Stand-in for the Docker plug-in's com.intellij.docker.compose.service.commands.SharedVolume.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.settings.DockerVolumeBinding;

/** A volume of a helper container shared with compose services: its name and the host folders that it binds where it is mounted. */
public class SharedVolume {
  private final String myVolumeName;
  private final DockerVolumeBinding[] myVolumes;

  public SharedVolume(String volumeName, DockerVolumeBinding... volumes) {
    myVolumeName = volumeName;
    myVolumes = volumes;
  }

  public DockerVolumeBinding[] getVolumes() {
    return myVolumes;
  }
}
