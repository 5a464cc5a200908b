// Stand-in for the Docker plug-in: com.intellij.docker.agent.settings.DockerVolumeBindingImpl.
package com.intellij.docker.agent.settings;

public class DockerVolumeBindingImpl {
}
