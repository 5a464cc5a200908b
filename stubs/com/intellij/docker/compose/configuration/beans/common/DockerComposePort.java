// Stand-in for the Docker plug-in's com.intellij.docker.compose.configuration.beans.common.DockerComposePort.
package com.intellij.docker.compose.configuration.beans.common;

/** A published port of a compose service: host address (or null), host port, container port. */
public class DockerComposePort {
  private final String myHost;
  private final int myHostPort;
  private final int myContainerPort;

  public DockerComposePort(String host, int hostPort, int containerPort) {
    myHost = host;
    myHostPort = hostPort;
    myContainerPort = containerPort;
  }

  public String getHost() {
    return myHost;
  }

  /** [host:]hostPort:containerPort, as compose's -p takes it. */
  @Override
  public String toString() {
    return (myHost == null ? "" : myHost + ":") + myHostPort + ":" + myContainerPort;
  }
}
