// Stand-in for the host platform's com.intellij.remote.RemoteCredentials.
package com.intellij.remote;

/** How to reach a remote host: host, port, user, and a password or a key. */
public interface RemoteCredentials {
  String getHost();

  int getPort();

  String getUserName();

  String getPassword();

  String getPrivateKeyFile();

  String getPassphrase();

  default String getLiteralPort() {
    return String.valueOf(getPort());
  }
}
