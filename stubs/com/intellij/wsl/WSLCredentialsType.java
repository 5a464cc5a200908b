// Stand-in for the host platform's com.intellij.wsl.WSLCredentialsType.
package com.intellij.wsl;

import com.intellij.remote.ext.CredentialsTypeEx;

/** The WSL kind of remote connection. */
public class WSLCredentialsType extends CredentialsTypeEx<WSLCredentialsHolder> {
  private static final WSLCredentialsType ourInstance = new WSLCredentialsType();

  private WSLCredentialsType() {
    super("WSL", "wsl://");
  }

  public static WSLCredentialsType getInstance() {
    return ourInstance;
  }

  /** The distribution's id. */
  @Override
  public WSLCredentialsHolder createCredentials(String distributionId) {
    WSLCredentialsHolder credentials = new WSLCredentialsHolder();
    credentials.setDistributionId(distributionId);
    return credentials;
  }
}
