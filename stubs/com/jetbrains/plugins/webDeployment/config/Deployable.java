// Stand-in for another plug-in: com.jetbrains.plugins.webDeployment.config.Deployable.
package com.jetbrains.plugins.webDeployment.config;

public class Deployable {
}
