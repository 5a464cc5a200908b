// Stand-in for the Docker plug-in: com.intellij.docker.compose.service.commands.ComposeServiceRunCmd.
package com.intellij.docker.compose.service.commands;

public class ComposeServiceRunCmd {
}
