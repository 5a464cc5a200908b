// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.runtime.RemoteDockerRuntime.
package com.intellij.docker.remote.run.runtime;

public class RemoteDockerRuntime {
}
