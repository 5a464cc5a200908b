// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.common.PortsBuilder.
package com.intellij.docker.remote.run.common;

public class PortsBuilder {
}
