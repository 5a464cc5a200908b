// Stand-in for the Docker plug-in's com.intellij.docker.compose.service.commands.ComposeServiceUpCmd.
package com.intellij.docker.compose.service.commands;

import java.util.ArrayList;
import java.util.List;

/** "docker-compose up": starts the services. */
public class ComposeServiceUpCmd extends AbstractServiceCmd<ComposeServiceUpCmd> {
  @Override
  protected String getSubcommand() {
    return "up";
  }

  @Override
  protected List<String> getOptions() {
    List<String> options = new ArrayList<>();
    if (myDetached) options.add("-d");
    return options;
  }
}
