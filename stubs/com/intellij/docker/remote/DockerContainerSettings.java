// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerContainerSettings.
package com.intellij.docker.remote;

public class DockerContainerSettings {
}
