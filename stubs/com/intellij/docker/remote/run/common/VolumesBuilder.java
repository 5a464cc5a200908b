// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.common.VolumesBuilder.
package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;

import java.util.ArrayList;
import java.util.List;

/** Collects the host folders to mount in a container. */
public final class VolumesBuilder {
  private final List<DockerVolumeBinding> myBindings = new ArrayList<>();

  public VolumesBuilder addBoundVolume(String containerPath, String hostPath) {
    myBindings.add(new DockerVolumeBindingImpl(containerPath, hostPath, false));
    return this;
  }

  public VolumesBuilder addVolumeBinding(DockerVolumeBinding binding) {
    myBindings.add(binding);
    return this;
  }

  public DockerVolumeBinding[] build() {
    return myBindings.toArray(new DockerVolumeBinding[0]);
  }
}
