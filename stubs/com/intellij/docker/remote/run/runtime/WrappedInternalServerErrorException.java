// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException.
package com.intellij.docker.remote.run.runtime;

/** The Docker engine failed with an internal error. */
public class WrappedInternalServerErrorException extends RuntimeException {
  public WrappedInternalServerErrorException(String message) {
    super(message);
  }
}
