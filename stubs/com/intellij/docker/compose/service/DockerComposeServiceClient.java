// Stand-in for the Docker plug-in: com.intellij.docker.compose.service.DockerComposeServiceClient.
package com.intellij.docker.compose.service;

public class DockerComposeServiceClient {
}
