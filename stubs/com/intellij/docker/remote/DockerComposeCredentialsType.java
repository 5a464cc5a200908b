// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerComposeCredentialsType.
package com.intellij.docker.remote;

public class DockerComposeCredentialsType {
}
