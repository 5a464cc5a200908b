// Stand-in for the Docker plug-in's com.intellij.docker.compose.service.commands.AbstractServiceCmd.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.DockerSettings;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A docker-compose command on a service (up, run, exec), made into a docker-compose command line. */
public abstract class AbstractServiceCmd<T extends AbstractServiceCmd<T>> {
  protected List<String> myConfigurationPaths = new ArrayList<>();
  protected String myServiceName;
  protected final Map<String, String> myEnvironment = new LinkedHashMap<>();
  protected List<String> myCommand = new ArrayList<>();
  protected List<String> mySubcommandOptions = new ArrayList<>();
  protected DockerVolumeBinding[] myVolumes = new DockerVolumeBinding[0];
  protected List<DockerComposePort> myPorts = new ArrayList<>();
  protected SharedVolume mySharedVolume;
  protected boolean myDetached;

  @SuppressWarnings("unchecked")
  protected T self() {
    return (T)this;
  }

  /** The docker-compose subcommand: "up", "run" or "exec". */
  protected abstract String getSubcommand();

  /** The subcommand's own options, before the service name. */
  protected abstract List<String> getOptions();

  public T withConfigurationPath(List<String> paths) {
    myConfigurationPaths = new ArrayList<>(paths);
    return self();
  }

  public T withServiceName(String serviceName) {
    myServiceName = serviceName;
    return self();
  }

  public T withEnvironment(Map<String, String> environment) {
    if (environment != null) myEnvironment.putAll(environment);
    return self();
  }

  public T withEnvs(Map<String, String> envs) {
    return withEnvironment(envs);
  }

  public T withCommand(String... command) {
    myCommand = Arrays.asList(command);
    return self();
  }

  public T withSubcommandOptions(List<String> options) {
    mySubcommandOptions = new ArrayList<>(options);
    return self();
  }

  public T withVolumes(DockerVolumeBinding[] volumes) {
    myVolumes = volumes == null ? new DockerVolumeBinding[0] : volumes;
    return self();
  }

  public T withPorts(List<DockerComposePort> ports) {
    myPorts = new ArrayList<>(ports);
    return self();
  }

  public T withSharedVolume(SharedVolume sharedVolume) {
    mySharedVolume = sharedVolume;
    return self();
  }

  public T withWorkingDir(String workingDir) {
    mySubcommandOptions.add("--workdir=" + workingDir);
    return self();
  }

  public T withDetached(boolean detached) {
    myDetached = detached;
    return self();
  }

  public GeneralCommandLine buildCommandLine() {
    GeneralCommandLine commandLine = new GeneralCommandLine(DockerSettings.getInstance().getDockerComposePath());
    for (String path : myConfigurationPaths) commandLine.addParameters("-f", path);
    commandLine.addParameter(getSubcommand());
    commandLine.addParameters(getOptions());
    commandLine.addParameters(mySubcommandOptions);
    if (myServiceName != null) commandLine.addParameter(myServiceName);
    commandLine.addParameters(myCommand);
    commandLine.withEnvironment(myEnvironment);
    return commandLine;
  }

  public KillableColoredProcessHandler execute() throws IOException, ExecutionException {
    return new KillableColoredProcessHandler(buildCommandLine());
  }
}
