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

  /** COMPOSE-FILE:SERVICE, the file's path absolute, on the default engine account. */
  @Override
  public DockerComposeCredentialsHolder createCredentials(String fileAndService) {
    // The last colon splits the text, so C:\p\compose.yml:web gives the file C:\p\compose.yml and
    // the service web.
    int colon = fileAndService.lastIndexOf(':');
    if (colon < 0) throw new IllegalArgumentException("Not COMPOSE-FILE:SERVICE: " + fileAndService);
    DockerComposeCredentialsHolder credentials = new DockerComposeCredentialsHolder();
    credentials.setAccountName("Docker");
    credentials.setComposeFilePaths(java.util.List.of(fileAndService.substring(0, colon)));
    credentials.setComposeServiceName(fileAndService.substring(colon + 1));
    return credentials;
  }
}
