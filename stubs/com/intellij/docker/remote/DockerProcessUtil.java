// Stand-in for the Docker plug-in's com.intellij.docker.remote.DockerProcessUtil.
package com.intellij.docker.remote;

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.remote.RemoteSdkAdditionalData;

import java.util.Map;

/** Helpers of processes in Docker. */
public final class DockerProcessUtil {
  private DockerProcessUtil() {
  }

  /** The Docker credentials of an interpreter's data. */
  public static DockerCredentialsHolder getDockerCredentialsHolder(RemoteSdkAdditionalData<?> data) {
    Object credentials = data.connectionCredentials().getCredentials();
    if (!(credentials instanceof DockerCredentialsHolder)) throw new IllegalArgumentException("Not a Docker interpreter: " + data);
    return (DockerCredentialsHolder)credentials;
  }

  /** Takes out the variables a container cannot take: those with an empty name or one with '=' in it. */
  public static void removeIncorrectVariables(Map<String, String> environment) {
    environment.keySet().removeIf(name -> name == null || name.isEmpty() || name.contains("="));
  }

  /** A volumes builder (the given one, or a new one) with the settings' volume bindings. */
  public static VolumesBuilder setupVolumesBinds(VolumesBuilder base, DockerContainerSettings settings) {
    VolumesBuilder builder = base == null ? new VolumesBuilder() : base;
    if (settings != null) {
      for (DockerVolumeBindingImpl binding : settings.getVolumeBindings()) builder.addVolumeBinding(binding);
    }
    return builder;
  }
}
