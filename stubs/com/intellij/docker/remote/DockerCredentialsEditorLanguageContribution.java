// Stand-in for the Docker plug-in's com.intellij.docker.remote.DockerCredentialsEditorLanguageContribution.
package com.intellij.docker.remote;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.List;

/** A language's part in the editor of Docker connections: its contribution and the images to offer. */
public abstract class DockerCredentialsEditorLanguageContribution<T> {
  public abstract T getLanguageContribution();

  public abstract List<String[]> getImages(DockerCloudConfiguration account) throws ServerRuntimeException;
}
