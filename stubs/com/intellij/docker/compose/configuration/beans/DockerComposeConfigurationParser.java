// Stand-in for the Docker plug-in: com.intellij.docker.compose.configuration.beans.DockerComposeConfigurationParser.
package com.intellij.docker.compose.configuration.beans;

public class DockerComposeConfigurationParser {
}
