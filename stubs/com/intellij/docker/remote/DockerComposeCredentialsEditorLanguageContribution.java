// Stand-in for the Docker plug-in: com.intellij.docker.remote.DockerComposeCredentialsEditorLanguageContribution.
package com.intellij.docker.remote;

public class DockerComposeCredentialsEditorLanguageContribution<T> {
}
