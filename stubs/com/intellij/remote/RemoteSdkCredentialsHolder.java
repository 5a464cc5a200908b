// Stand-in for the host platform's com.intellij.remote.RemoteSdkCredentialsHolder.
package com.intellij.remote;

import com.intellij.remote.ext.CredentialsManager;

/** Keeps a remote host's credentials and the settings of an interpreter on it. */
public class RemoteSdkCredentialsHolder extends RemoteSdkPropertiesHolder implements RemoteSdkCredentials {
  private String myHost;
  private int myPort = 22;
  private String myUserName;
  private String myPassword;
  private String myPrivateKeyFile;
  private String myPassphrase;

  public RemoteSdkCredentialsHolder(String defaultHelpersName) {
    super(defaultHelpersName);
  }

  /** True for an interpreter path that names a remote one: it starts with the prefix of a kind of connection ("ssh://..."). */
  public static boolean isRemoteSdk(String path) {
    return path != null && CredentialsManager.getInstance().getAllTypes().stream().anyMatch(type -> type.hasPrefix(path));
  }

  @Override
  public String getHost() {
    return myHost;
  }

  public void setHost(String host) {
    myHost = host;
  }

  @Override
  public int getPort() {
    return myPort;
  }

  public void setPort(int port) {
    myPort = port;
  }

  @Override
  public String getUserName() {
    return myUserName;
  }

  public void setUserName(String userName) {
    myUserName = userName;
  }

  @Override
  public String getPassword() {
    return myPassword;
  }

  public void setPassword(String password) {
    myPassword = password;
  }

  @Override
  public String getPrivateKeyFile() {
    return myPrivateKeyFile;
  }

  public void setPrivateKeyFile(String privateKeyFile) {
    myPrivateKeyFile = privateKeyFile;
  }

  @Override
  public String getPassphrase() {
    return myPassphrase;
  }

  public void setPassphrase(String passphrase) {
    myPassphrase = passphrase;
  }
}
