// Stand-in for the Docker plug-in: com.intellij.docker.compose.service.commands.ComposeServiceExecCmd.
package com.intellij.docker.compose.service.commands;

public class ComposeServiceExecCmd {
}
