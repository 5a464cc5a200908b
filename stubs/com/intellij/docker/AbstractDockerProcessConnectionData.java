// Stand-in for the Docker plug-in: com.intellij.docker.AbstractDockerProcessConnectionData.
package com.intellij.docker;

public class AbstractDockerProcessConnectionData {
}
