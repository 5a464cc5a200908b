// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerProcessUtil.
package com.intellij.docker.remote;

public class DockerProcessUtil {
}
