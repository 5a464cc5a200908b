// Stand-in for the Docker plug-in: com.intellij.docker.agent.DockerAgentApplication.
package com.intellij.docker.agent;

public class DockerAgentApplication {
}
