// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.common.EnvsBuilder.
package com.intellij.docker.remote.run.common;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects a container's environment variables, with this program's own when the parent environment is passed on. */
public final class EnvsBuilder {
  private final Map<String, String> myEnvs = new LinkedHashMap<>();
  private boolean myPassParentEnvironment = true;

  private EnvsBuilder() {
  }

  public static EnvsBuilder builder() {
    return new EnvsBuilder();
  }

  public EnvsBuilder addEnvs(Map<String, String> envs) {
    if (envs != null) myEnvs.putAll(envs);
    return this;
  }

  public EnvsBuilder withPassParentEnvironment(boolean passParentEnvironment) {
    myPassParentEnvironment = passParentEnvironment;
    return this;
  }

  public Map<String, String> buildEnvs() {
    Map<String, String> result = new LinkedHashMap<>();
    if (myPassParentEnvironment) result.putAll(System.getenv());
    result.putAll(myEnvs);
    return result;
  }
}
