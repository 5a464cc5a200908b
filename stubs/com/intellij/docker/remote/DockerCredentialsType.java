// Stand-in for the Docker plug-in's com.intellij.docker.remote.DockerCredentialsType.
package com.intellij.docker.remote;

import com.intellij.remote.ext.CredentialsTypeEx;

/** The Docker kind of remote connection. */
public class DockerCredentialsType extends CredentialsTypeEx<DockerCredentialsHolder> {
  private static final DockerCredentialsType ourInstance = new DockerCredentialsType();

  private DockerCredentialsType() {
    super("Docker", "docker://");
  }

  public static DockerCredentialsType getInstance() {
    return ourInstance;
  }

  /** The image, on the default engine account. */
  @Override
  public DockerCredentialsHolder createCredentials(String image) {
    DockerCredentialsHolder credentials = new DockerCredentialsHolder();
    credentials.setAccountName("Docker");
    credentials.setImageName(image);
    return credentials;
  }
}
