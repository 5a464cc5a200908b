// Stand-in for the host platform's com.intellij.remote.CredentialsType.
package com.intellij.remote;

import com.intellij.openapi.util.Key;

/** A kind of remote connection (SSH, Vagrant, deployment server, Docker, WSL), with the key its credentials are kept under. */
public abstract class CredentialsType<T> {
  public static final CredentialsType<RemoteCredentials> SSH_HOST = new CredentialsType<>("SSH Credentials", "ssh://") {
    /** [USER@]HOST[:PORT]: the user is this program's user, the port 22, where none is given. */
    @Override
    public RemoteCredentials createCredentials(String connection) {
      RemoteSdkCredentialsHolder credentials = new RemoteSdkCredentialsHolder("");
      int at = connection.lastIndexOf('@');
      int colon = connection.lastIndexOf(':');
      credentials.setUserName(at < 0 ? System.getProperty("user.name") : connection.substring(0, at));
      credentials.setHost(connection.substring(at + 1, colon > at ? colon : connection.length()));
      if (colon > at) credentials.setPort(Integer.parseInt(connection.substring(colon + 1)));
      return credentials;
    }
  };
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

  /**
   * The credentials that a person enters in this kind's fields of the remote interpreter dialog, given as one line. The
   * stand-in host has fields for SSH hosts, WSL distributions, Docker images and Docker Compose services only.
   */
  public T createCredentials(String connection) {
    throw new IllegalArgumentException("The stand-in host has no fields for " + myName + " connections");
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
