// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerComposeCredentialsCase.
package com.intellij.docker.remote;

public class DockerComposeCredentialsCase {
}
