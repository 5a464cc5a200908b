// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerComposeMappingsCollector.
package com.intellij.docker.remote;

public class DockerComposeMappingsCollector {
}
