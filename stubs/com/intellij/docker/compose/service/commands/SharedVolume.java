// Stand-in for the Docker plug-in's com.intellij.docker.compose.service.commands.SharedVolume.
package com.intellij.docker.compose.service.commands;

/** A volume of a helper container shared with compose services: its name and where it is mounted. */
public class SharedVolume {
  private final String myVolumeName;
  private final String myMountPath;

  public SharedVolume(String volumeName, String mountPath) {
    myVolumeName = volumeName;
    myMountPath = mountPath;
  }
}
