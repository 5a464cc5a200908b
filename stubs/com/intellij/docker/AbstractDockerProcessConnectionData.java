// Stand-in for the Docker plug-in's com.intellij.docker.AbstractDockerProcessConnectionData.
package com.intellij.docker;

import com.intellij.remote.RemoteSdkAdditionalData;

/** What a process in Docker runs with: the interpreter's data, the engine account and the image. */
public abstract class AbstractDockerProcessConnectionData {
  private final RemoteSdkAdditionalData<?> myCommonCredentials;

  protected AbstractDockerProcessConnectionData(RemoteSdkAdditionalData<?> commonCredentials) {
    myCommonCredentials = commonCredentials;
  }

  /** The image the process runs in; none for a compose service, which names its own. */
  public String getImage() {
    return null;
  }

  protected abstract String getDockerAccountName();

  /** The engine account of the name the data gives. */
  public DockerCloudConfiguration getAccount() {
    return new DockerCloudConfiguration(getDockerAccountName());
  }
}
