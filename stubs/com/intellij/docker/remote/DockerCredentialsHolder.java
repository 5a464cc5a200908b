// Stand-in for the Docker plug-in's com.intellij.docker.remote.DockerCredentialsHolder.
package com.intellij.docker.remote;

/** An interpreter in a Docker image: the engine account and the image. */
public class DockerCredentialsHolder {
  private String myAccountName;
  private String myImageName;

  public String getAccountName() {
    return myAccountName;
  }

  public void setAccountName(String accountName) {
    myAccountName = accountName;
  }

  public String getImageName() {
    return myImageName;
  }

  public void setImageName(String imageName) {
    myImageName = imageName;
  }

  /** The image, as the interpreter's connection is named by it. */
  @Override
  public String toString() {
    return myImageName;
  }
}
