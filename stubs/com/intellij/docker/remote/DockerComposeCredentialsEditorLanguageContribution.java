// Stand-in for the Docker plug-in's com.intellij.docker.remote.DockerComposeCredentialsEditorLanguageContribution.
package com.intellij.docker.remote;

/** A language's part in the editor of docker-compose connections. */
public abstract class DockerComposeCredentialsEditorLanguageContribution<T> {
  public abstract T getLanguageContribution();
}
