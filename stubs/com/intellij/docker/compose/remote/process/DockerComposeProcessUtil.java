// Stand-in for the Docker plug-in's com.intellij.docker.compose.remote.process.DockerComposeProcessUtil.
package com.intellij.docker.compose.remote.process;

import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;

/** Containers of compose services. */
public final class DockerComposeProcessUtil {
  private DockerComposeProcessUtil() {
  }

  public static RemoteDockerApplicationRuntime getDockerComposeContainer(RemoteDockerRuntime runtime, String containerName)
    throws ServerRuntimeException {
    return runtime.findContainerByName(containerName);
  }
}
