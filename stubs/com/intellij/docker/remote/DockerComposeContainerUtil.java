// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerComposeContainerUtil.
package com.intellij.docker.remote;

public class DockerComposeContainerUtil {
}
