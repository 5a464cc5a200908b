// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.runtime.WrappedNotFoundException.
package com.intellij.docker.remote.run.runtime;

/** The Docker engine did not find an image or container. */
public class WrappedNotFoundException extends RuntimeException {
  public WrappedNotFoundException(String message) {
    super(message);
  }
}
