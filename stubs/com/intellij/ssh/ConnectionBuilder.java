// Stand-in for the host platform's com.intellij.ssh.ConnectionBuilder.
package com.intellij.ssh;

import com.intellij.remote.RemoteCredentials;

/** What an SSH connection is made to: a host's credentials. */
public class ConnectionBuilder {
  private final RemoteCredentials myCredentials;

  public ConnectionBuilder(RemoteCredentials credentials) {
    myCredentials = credentials;
  }

  public RemoteCredentials getCredentials() {
    return myCredentials;
  }

  /** user@host, as the ssh command names the host. */
  public String getDestination() {
    return (myCredentials.getUserName() == null ? "" : myCredentials.getUserName() + "@") + myCredentials.getHost();
  }
}
