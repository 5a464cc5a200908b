// Stand-in for the Docker plug-in: com.intellij.docker.DockerCloudConfiguration.
package com.intellij.docker;

public class DockerCloudConfiguration {
}
