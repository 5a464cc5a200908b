// Stand-in for the Docker plug-in's com.intellij.docker.compose.service.commands.AbstractServiceCmd. No Docker engine or docker-compose runs here: a service's container is this machine, and a command in it runs as a local process, in the host folder that its working directory is bound to.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.remote.DockerComposeMappingsCollector;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.util.PathMappingSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A docker-compose command on a service (up, run, exec). The service's container is this machine seen through the host
 * folders bound in it: the service's bind mounts in the compose files, the volumes given and the shared volume.
 */
public abstract class AbstractServiceCmd<T extends AbstractServiceCmd<T>> {
  protected final RemoteDockerRuntime myRuntime;
  protected List<String> myConfigurationPaths = new ArrayList<>();
  protected String myServiceName;
  protected final Map<String, String> myEnvironment = new LinkedHashMap<>();
  protected List<String> myCommand = new ArrayList<>();
  protected List<String> mySubcommandOptions = new ArrayList<>();
  protected DockerVolumeBinding[] myVolumes = new DockerVolumeBinding[0];
  protected List<DockerComposePort> myPorts = new ArrayList<>();
  protected SharedVolume mySharedVolume;
  protected String myWorkingDir;
  protected boolean myDetached;

  protected AbstractServiceCmd(RemoteDockerRuntime runtime) {
    myRuntime = runtime;
  }

  @SuppressWarnings("unchecked")
  protected T self() {
    return (T)this;
  }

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
    myWorkingDir = workingDir;
    return self();
  }

  public T withDetached(boolean detached) {
    myDetached = detached;
    return self();
  }

  /** The service's container: the host folders bound in it, the command, its working directory and environment. */
  protected DockerAgentDeploymentConfigImpl container() {
    List<DockerVolumeBinding> volumes = new ArrayList<>();
    if (!myConfigurationPaths.isEmpty()) {
      PathMappingSettings mounts = new DockerComposeMappingsCollector(myConfigurationPaths.get(0)).collect(myServiceName, myConfigurationPaths);
      for (PathMappingSettings.PathMapping mount : mounts.getPathMappings()) {
        volumes.add(new DockerVolumeBindingImpl(mount.getRemoteRoot(), mount.getLocalRoot(), false));
      }
    }
    volumes.addAll(List.of(myVolumes));
    if (mySharedVolume != null) volumes.addAll(List.of(mySharedVolume.getVolumes()));
    return new DockerAgentDeploymentConfigImpl(myServiceName, volumes.toArray(new DockerVolumeBinding[0]))
      .withCommand(myCommand.toArray(new String[0])).withWorkingDir(myWorkingDir).withEnvs(myEnvironment);
  }

  /** The command in the service's container, as this machine runs it. */
  public GeneralCommandLine buildCommandLine() {
    return container().toHostCommandLine();
  }

  public KillableColoredProcessHandler execute() throws IOException, ExecutionException {
    return new KillableColoredProcessHandler(buildCommandLine());
  }
}
