// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerCredentialsType.
package com.intellij.docker.remote;

public class DockerCredentialsType {
}
