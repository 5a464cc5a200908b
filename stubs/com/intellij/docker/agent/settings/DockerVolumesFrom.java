// Stand-in for the Docker plug-in: com.intellij.docker.agent.settings.DockerVolumesFrom.
package com.intellij.docker.agent.settings;

public class DockerVolumesFrom {
}
