// Stand-in for the Docker plug-in: com.intellij.docker.agent.settings.DockerVolumeBinding.
package com.intellij.docker.agent.settings;

public class DockerVolumeBinding {
}
