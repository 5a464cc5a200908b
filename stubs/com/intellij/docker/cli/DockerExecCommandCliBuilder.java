// Stand-in for the Docker plug-in: com.intellij.docker.cli.DockerExecCommandCliBuilder.
package com.intellij.docker.cli;

public class DockerExecCommandCliBuilder {
}
