// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime.
package com.intellij.docker.remote.run.runtime;

public class RemoteDockerApplicationRuntime {
}
