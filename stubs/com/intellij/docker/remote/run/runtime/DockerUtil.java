// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.runtime.DockerUtil.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.List;

/** Turns Docker failures into interpreter failures; lists images. */
public final class DockerUtil {
  private DockerUtil() {
  }

  public static RemoteSdkException propagateRemoteSdkException(Exception e) {
    return new RemoteSdkException(e.getMessage(), e);
  }

  public static RemoteSdkException propagateNotFoundException(WrappedNotFoundException e, String image) {
    return new RemoteSdkException("Image not found: " + image + " (" + e.getMessage() + ")", e);
  }

  public static RemoteSdkException propagateInternalServerErrorException(WrappedInternalServerErrorException e) {
    return new RemoteSdkException("Docker engine error: " + e.getMessage(), e);
  }

  /** The engine's images (each as its repository tags), leaving out templates. */
  public static List<String[]> getNotTemplateImages(DockerCloudConfiguration account) throws ServerRuntimeException {
    // This stub always throws, where the plug-in asks the engine for its images.
    throw new ServerRuntimeException("No Docker engine in the stand-in host to list the images of");
  }
}
