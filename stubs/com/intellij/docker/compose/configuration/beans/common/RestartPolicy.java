// Stand-in for the Docker plug-in: com.intellij.docker.compose.configuration.beans.common.RestartPolicy.
package com.intellij.docker.compose.configuration.beans.common;

public class RestartPolicy {
}
