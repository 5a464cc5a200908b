// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.runtime.WrappedNotFoundException.
package com.intellij.docker.remote.run.runtime;

public class WrappedNotFoundException {
}
