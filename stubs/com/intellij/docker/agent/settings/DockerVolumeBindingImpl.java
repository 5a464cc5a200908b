// Stand-in for the Docker plug-in's com.intellij.docker.agent.settings.DockerVolumeBindingImpl.
package com.intellij.docker.agent.settings;

/** A host folder mounted in a container at a path. */
public class DockerVolumeBindingImpl implements DockerVolumeBinding {
  private final String myContainerPath;
  private final String myHostPath;
  private final boolean myReadOnly;

  public DockerVolumeBindingImpl(String containerPath, String hostPath, boolean readOnly) {
    myContainerPath = containerPath;
    myHostPath = hostPath;
    myReadOnly = readOnly;
  }

  @Override
  public String getContainerPath() {
    return myContainerPath;
  }

  @Override
  public String getHostPath() {
    return myHostPath;
  }

  @Override
  public boolean isReadOnly() {
    return myReadOnly;
  }

  /** host:container[:ro], as docker's -v takes it. */
  @Override
  public String toString() {
    return myHostPath + ":" + myContainerPath + (myReadOnly ? ":ro" : "");
  }
}
