// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerCredentialsEditorLanguageContribution.
package com.intellij.docker.remote;

public class DockerCredentialsEditorLanguageContribution<T> {
}
