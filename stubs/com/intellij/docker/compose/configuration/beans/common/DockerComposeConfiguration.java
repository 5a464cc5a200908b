// Stand-in for the Docker plug-in's com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration.
package com.intellij.docker.compose.configuration.beans.common;

import java.util.Map;

/** A docker-compose file read into its top-level entries. */
public class DockerComposeConfiguration {
  private final Map<String, Object> myEntries;

  public DockerComposeConfiguration(Map<String, Object> entries) {
    myEntries = entries;
  }

  public Map<String, Object> getEntries() {
    return myEntries;
  }
}
