// Stand-in for the Docker plug-in: com.intellij.docker.compose.service.commands.AbstractServiceCmd.
package com.intellij.docker.compose.service.commands;

public class AbstractServiceCmd {
}
