// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.runtime.DockerUtil.
package com.intellij.docker.remote.run.runtime;

public class DockerUtil {
}
