// Stand-in for another plug-in: com.jetbrains.plugins.webDeployment.config.PublishConfig.
package com.jetbrains.plugins.webDeployment.config;

public class PublishConfig {
}
