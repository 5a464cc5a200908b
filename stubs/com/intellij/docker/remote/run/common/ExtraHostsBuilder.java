// Stand-in for the Docker plug-in: com.intellij.docker.remote.run.common.ExtraHostsBuilder.
package com.intellij.docker.remote.run.common;

public class ExtraHostsBuilder {
}
