/*
 * Supplies Docker connection details for a Ruby remote SDK: the common SDK data goes to the
 * superclass, while the image and account names are read from the DockerCredentialsHolder each
 * time they are asked for, and getId derives an identifier from the image name.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.docker.AbstractDockerProcessConnectionData;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.remote.RemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;

public class RubyDockerProcessConnectionData extends AbstractDockerProcessConnectionData {
  @NotNull private final DockerCredentialsHolder myDockerCredentialsHolder;

  public RubyDockerProcessConnectionData(@NotNull RemoteSdkAdditionalData commonCredentials,
                                         @NotNull DockerCredentialsHolder dockerCredentials) {
    super(commonCredentials);
    myDockerCredentialsHolder = dockerCredentials;
  }

  @Override
  @NotNull
  public String getImage() {
    return myDockerCredentialsHolder.getImageName();
  }

  @NotNull
  public String getId() {
    // The id is the decimal string of the image name's hashCode, so holders naming the same image
    // always get the same id.
    return String.valueOf(myDockerCredentialsHolder.getImageName().hashCode());
  }

  @Override
  protected String getDockerAccountName() {
    return myDockerCredentialsHolder.getAccountName();
  }
}
