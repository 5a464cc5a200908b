// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.common.VolumesBuilder.
package com.intellij.docker.remote.run.common;

public class VolumesBuilder {
}
