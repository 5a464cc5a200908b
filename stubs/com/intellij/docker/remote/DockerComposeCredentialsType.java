// Stand-in for the Docker plug-in's com.intellij.docker.remote.DockerComposeCredentialsType.
package com.intellij.docker.remote;

import com.intellij.remote.ext.CredentialsTypeEx;

/** The docker-compose kind of remote connection. */
public class DockerComposeCredentialsType extends CredentialsTypeEx<DockerComposeCredentialsHolder> {
  private static final DockerComposeCredentialsType ourInstance = new DockerComposeCredentialsType();

  private DockerComposeCredentialsType() {
    super("Docker Compose", "docker-compose://");
  }

  public static DockerComposeCredentialsType getInstance() {
    return ourInstance;
  }
}
