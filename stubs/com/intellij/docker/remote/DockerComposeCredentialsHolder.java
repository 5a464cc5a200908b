// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerComposeCredentialsHolder.
package com.intellij.docker.remote;

public class DockerComposeCredentialsHolder {
}
