// Stand-in for the Docker plug-in: com.intellij.docker.compose.remote.process.DockerComposeProcessUtil.
package com.intellij.docker.compose.remote.process;

public class DockerComposeProcessUtil {
}
