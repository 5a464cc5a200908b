// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerEditableCredentialsContribution.
package com.intellij.docker.remote;

public interface DockerEditableCredentialsContribution {
}
