// Stand-in for the Docker plug-in's com.intellij.docker.cli.DockerExecCommandCliBuilder.
package com.intellij.docker.cli;

import com.intellij.docker.DockerSettings;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Makes a "docker exec" command line: container, environment, command. */
public class DockerExecCommandCliBuilder {
  private String myName;
  private List<String> myCommand = new ArrayList<>();
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();

  public DockerExecCommandCliBuilder withName(String containerName) {
    myName = containerName;
    return this;
  }

  public DockerExecCommandCliBuilder withCommand(String... command) {
    myCommand = Arrays.asList(command);
    return this;
  }

  public DockerExecCommandCliBuilder withEnvironment(Map<String, String> environment) {
    if (environment != null) myEnvironment.putAll(environment);
    return this;
  }

  public GeneralCommandLine buildCommandLine() {
    GeneralCommandLine commandLine = new GeneralCommandLine(DockerSettings.getInstance().getDockerPath(), "exec", "-i");
    for (Map.Entry<String, String> env : myEnvironment.entrySet()) commandLine.addParameters("-e", env.getKey() + "=" + env.getValue());
    commandLine.addParameter(myName);
    commandLine.addParameters(myCommand);
    return commandLine;
  }
}
