// Stand-in for the host platform's com.intellij.remote.CredentialsType.
package com.intellij.remote;

import com.intellij.openapi.util.Key;

/** A kind of remote connection (SSH, Vagrant, deployment server, Docker, WSL), with the key its credentials are kept under. */
public abstract class CredentialsType<T> {
  public static final CredentialsType<RemoteCredentials> SSH_HOST = new Simple<>("SSH Credentials", "ssh://");
  public static final CredentialsType<Object> VAGRANT = new Simple<>("Vagrant", "vagrant://");
  public static final CredentialsType<Object> WEB_DEPLOYMENT = new Simple<>("Web Deployment", "sftp://");

  private final String myName;
  private final String myPrefix;
  private final Key<T> myCredentialsKey;

  protected CredentialsType(String name, String prefix) {
    myName = name;
    myPrefix = prefix;
    myCredentialsKey = Key.create(name);
  }

  public String getName() {
    return myName;
  }

  public String getPrefix() {
    return myPrefix;
  }

  public Key<T> getCredentialsKey() {
    return myCredentialsKey;
  }

  public boolean hasPrefix(String path) {
    return path != null && path.startsWith(myPrefix);
  }

  @Override
  public String toString() {
    return myName;
  }

  private static final class Simple<T> extends CredentialsType<T> {
    Simple(String name, String prefix) {
      super(name, prefix);
    }
  }
}
