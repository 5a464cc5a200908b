// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerCredentialsHolder.
package com.intellij.docker.remote;

public class DockerCredentialsHolder {
}
