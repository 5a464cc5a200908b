// Stand-in for the Docker plug-in: com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration.
package com.intellij.docker.compose.configuration.beans.common;

public class DockerComposeConfiguration {
}
