// Stand-in for the host platform's com.intellij.wsl.WSLCredentialsHolder.
package com.intellij.wsl;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.remote.RemoteSdkAdditionalData;

/** The WSL distribution an interpreter runs in. */
public class WSLCredentialsHolder {
  private String myDistributionId;

  public String getDistributionId() {
    return myDistributionId;
  }

  public void setDistributionId(String distributionId) {
    myDistributionId = distributionId;
  }

  /** The distribution, as the interpreter's connection is named by it. */
  @Override
  public String toString() {
    return myDistributionId;
  }

  /** The WSL credentials of the interpreter's data. */
  public static WSLCredentialsHolder get(RemoteSdkAdditionalData<?> data) throws ConfigurationException {
    Object credentials = data.connectionCredentials().getCredentials();
    if (!(credentials instanceof WSLCredentialsHolder)) throw new ConfigurationException("The interpreter does not run in WSL");
    return (WSLCredentialsHolder)credentials;
  }
}
