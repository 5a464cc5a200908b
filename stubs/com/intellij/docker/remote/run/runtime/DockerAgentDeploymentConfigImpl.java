// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl.
package com.intellij.docker.remote.run.runtime;

public class DockerAgentDeploymentConfigImpl {
}
