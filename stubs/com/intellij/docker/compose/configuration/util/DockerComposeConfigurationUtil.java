// Stand-in for the Docker plug-in: com.intellij.docker.compose.configuration.util.DockerComposeConfigurationUtil.
package com.intellij.docker.compose.configuration.util;

public class DockerComposeConfigurationUtil {
}
