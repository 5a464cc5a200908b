// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.DockerHelpersImageCreator.
package com.intellij.docker.remote.run;

public class DockerHelpersImageCreator {
}
