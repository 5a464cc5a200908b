// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.common.EnvsBuilder.
package com.intellij.docker.remote.run.common;

public class EnvsBuilder {
}
