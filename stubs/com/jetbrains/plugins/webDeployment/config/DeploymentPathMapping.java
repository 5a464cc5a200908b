// Stand-in for another plug-in: com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping.
package com.jetbrains.plugins.webDeployment.config;

public class DeploymentPathMapping {
}
