// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException.
package com.intellij.docker.remote.run.runtime;

public class WrappedInternalServerErrorException {
}
