// Stand-in for the Docker plug-in: com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2.
package com.intellij.docker.compose.configuration.beans.v2;

public class DockerComposeConfigurationV2 {
}
