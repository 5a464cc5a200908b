// Stand-in for the host platform's com.intellij.remote.RemoteSdkCredentialsBuilder.
package com.intellij.remote;

/** Copies credentials between holders. */
public final class RemoteSdkCredentialsBuilder {
  private RemoteSdkCredentialsBuilder() {
  }

  public static void copyCredentials(RemoteCredentials data, RemoteSdkCredentialsHolder copyTo) {
    copyTo.setHost(data.getHost());
    copyTo.setPort(data.getPort());
    copyTo.setUserName(data.getUserName());
    copyTo.setPassword(data.getPassword());
    copyTo.setPrivateKeyFile(data.getPrivateKeyFile());
    copyTo.setPassphrase(data.getPassphrase());
  }
}
