// Stand-in for the Docker plug-in's com.intellij.docker.remote.DockerEditableCredentialsContribution.
package com.intellij.docker.remote;

/** A language's part in Docker connections that the person can edit. */
public interface DockerEditableCredentialsContribution {
}
