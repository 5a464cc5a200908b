// Stand-in for the Docker plug-in: com.intellij.docker.DockerSettings.
package com.intellij.docker;

public class DockerSettings {
}
