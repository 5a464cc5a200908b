// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.runtime.DockerExecProcess.
package com.intellij.docker.remote.run.runtime;

public class DockerExecProcess {
}
