// Stand-in for the Docker plug-in's com.intellij.docker.compose.configuration.util.DockerComposeConfigurationUtil.
package com.intellij.docker.compose.configuration.util;

/** Helpers for docker-compose values. */
public final class DockerComposeConfigurationUtil {
  private DockerComposeConfigurationUtil() {
  }

  /** Doubles each "$", which docker-compose would otherwise take for a variable. */
  public static String escapeDollarSigns(String value) {
    return value == null ? null : value.replace("$", "$$");
  }
}
