// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.remotesdk.CredentialsDeployable.
package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.RemoteSdkCredentials;
import com.jetbrains.plugins.webDeployment.config.Deployable;

/** A deployment target given by a remote interpreter's credentials. */
public class CredentialsDeployable extends Deployable {
  private RemoteSdkCredentials myCredentials;

  public CredentialsDeployable(RemoteSdkCredentials credentials) {
    myCredentials = credentials;
  }

  public RemoteSdkCredentials getCredentials() {
    return myCredentials;
  }

  public void resetCredentials(RemoteSdkCredentials credentials) {
    myCredentials = credentials;
  }

  @Override
  public String toString() {
    return "CredentialsDeployable(" + getId() + ")";
  }
}
