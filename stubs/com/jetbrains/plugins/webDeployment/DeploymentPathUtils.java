// Stand-in for another plug-in: com.jetbrains.plugins.webDeployment.DeploymentPathUtils.
package com.jetbrains.plugins.webDeployment;

public class DeploymentPathUtils {
}
