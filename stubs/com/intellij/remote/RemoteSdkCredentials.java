// Stand-in for the host platform's com.intellij.remote.RemoteSdkCredentials.
package com.intellij.remote;

/** A remote host's credentials together with the settings of an interpreter on it. */
public interface RemoteSdkCredentials extends RemoteCredentials, RemoteSdkProperties {
  default String getFullInterpreterPath() {
    return getHost() + ":" + getPort() + getInterpreterPath();
  }
}
