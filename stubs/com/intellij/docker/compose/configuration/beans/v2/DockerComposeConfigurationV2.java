// Stand-in for the Docker plug-in's com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2.
package com.intellij.docker.compose.configuration.beans.v2;

import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;

import java.util.Map;

/** A docker-compose file of format 2 or later: one that names its version. */
public class DockerComposeConfigurationV2 extends DockerComposeConfiguration {
  public DockerComposeConfigurationV2(Map<String, Object> entries) {
    super(entries);
  }

  public String getVersion() {
    Object version = getEntries().get("version");
    return version == null ? null : version.toString();
  }
}
