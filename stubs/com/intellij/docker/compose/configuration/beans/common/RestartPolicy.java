// Stand-in for the Docker plug-in's com.intellij.docker.compose.configuration.beans.common.RestartPolicy.
package com.intellij.docker.compose.configuration.beans.common;

/** When the engine restarts a service's container. */
public final class RestartPolicy {
  private final String myName;

  private RestartPolicy(String name) {
    myName = name;
  }

  public static RestartPolicy noRestart() {
    return new RestartPolicy("no");
  }

  public static RestartPolicy always() {
    return new RestartPolicy("always");
  }

  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
