// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping.
package com.jetbrains.plugins.webDeployment.config;

/** A local folder and the remote path it is deployed to. */
public class DeploymentPathMapping {
  private String myLocalPath = "";
  private String myDeployPath = "";

  public String getLocalPath() {
    return myLocalPath;
  }

  public void setLocalPath(String localPath) {
    myLocalPath = localPath;
  }

  public String getDeployPath() {
    return myDeployPath;
  }

  public void setDeployPath(String deployPath) {
    myDeployPath = deployPath;
  }
}
