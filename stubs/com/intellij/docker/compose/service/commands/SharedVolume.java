// Stand-in for the Docker plug-in: com.intellij.docker.compose.service.commands.SharedVolume.
package com.intellij.docker.compose.service.commands;

public class SharedVolume {
}
