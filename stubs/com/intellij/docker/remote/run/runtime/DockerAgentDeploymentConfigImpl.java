// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** How to run a container: image, command, folder, volumes, ports, environment, network. */
public class DockerAgentDeploymentConfigImpl {
  private final String myImage;
  private final DockerVolumeBinding[] myVolumeBindings;
  private String[] myCommand = new String[0];
  private String myWorkingDir;
  private DockerVolumesFrom[] myVolumesFrom = new DockerVolumesFrom[0];
  private boolean myEntrypoint;
  private boolean myStdinOnce;
  private boolean myPublishAllPorts;
  private List<String> myPortBindings = new ArrayList<>();
  private List<Integer> myExposedPorts = new ArrayList<>();
  private Map<String, String> myEnvs = new LinkedHashMap<>();
  private boolean myNetworkDisabled;
  private String myNetworkMode;
  private List<String> myLinks = new ArrayList<>();
  private List<String> myExtraHosts = new ArrayList<>();

  public DockerAgentDeploymentConfigImpl(String image, DockerVolumeBinding[] volumeBindings) {
    myImage = image;
    myVolumeBindings = volumeBindings == null ? new DockerVolumeBinding[0] : volumeBindings;
  }

  public String getImage() {
    return myImage;
  }

  public DockerVolumeBinding[] getVolumeBindings() {
    return myVolumeBindings;
  }

  public DockerAgentDeploymentConfigImpl withCommand(String... command) {
    myCommand = command;
    return this;
  }

  public String[] getCommand() {
    return myCommand;
  }

  public DockerAgentDeploymentConfigImpl withWorkingDir(String workingDir) {
    myWorkingDir = workingDir;
    return this;
  }

  public String getWorkingDir() {
    return myWorkingDir;
  }

  public DockerAgentDeploymentConfigImpl withEntrypoint() {
    myEntrypoint = true;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withStdinOnce(boolean stdinOnce) {
    myStdinOnce = stdinOnce;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withPublishAllPorts(boolean publishAllPorts) {
    myPublishAllPorts = publishAllPorts;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withPortBindings(List<String> portBindings) {
    myPortBindings = portBindings;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withExposedPorts(List<Integer> exposedPorts) {
    myExposedPorts = exposedPorts;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withEnvs(Map<String, String> envs) {
    myEnvs = envs;
    return this;
  }


  public DockerAgentDeploymentConfigImpl withNetworkDisabled(boolean networkDisabled) {
    myNetworkDisabled = networkDisabled;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withNetworkMode(String networkMode) {
    myNetworkMode = networkMode;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withLinks(List<String> links) {
    myLinks = links;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withExtraHosts(List<String> extraHosts) {
    myExtraHosts = extraHosts;
    return this;
  }

  /** Mounts the volumes of the given containers. */
  public DockerAgentDeploymentConfigImpl withVolumesFrom(DockerVolumesFrom... volumesFrom) {
    myVolumesFrom = volumesFrom;
    return this;
  }

  /**
   * The path on the engine's machine of a path in a container of this configuration: under a host folder bound in it (its
   * own volumes, then those of the containers whose volumes it mounts; where several are bound at one path, the one that
   * has the file), else the path itself.
   */
  public String toHostPath(String containerPath) {
    List<DockerVolumeBinding> bindings = new ArrayList<>(List.of(myVolumeBindings));
    for (DockerVolumesFrom volumesFrom : myVolumesFrom) bindings.addAll(List.of(volumesFrom.getVolumes()));
    String result = containerPath;
    for (DockerVolumeBinding binding : bindings) {
      String root = binding.getContainerPath();
      if (!containerPath.equals(root) && !containerPath.startsWith(root + "/")) continue;
      String hostPath = binding.getHostPath() + containerPath.substring(root.length());
      if (new File(hostPath).exists()) return hostPath;
      if (result.equals(containerPath)) result = hostPath;
    }
    return result;
  }

  /**
   * The command as this machine runs it for a container of this configuration: in the host folder of its working directory,
   * with its environment, its paths (those in the script that a shell is given with -c, and in the environment's values too)
   * turned into host paths.
   */
  public GeneralCommandLine toHostCommandLine() {
    List<String> command = new ArrayList<>();
    for (String argument : myCommand) command.add(toHostPath(argument));
    if (command.size() == 3 && command.get(1).equals("-c")) {
      String script = command.get(2);
      for (String word : ParametersList.parse(script)) script = script.replace(word, toHostPath(word));
      command.set(2, script);
    }
    GeneralCommandLine commandLine = new GeneralCommandLine(command);
    if (myWorkingDir != null) commandLine.setWorkDirectory(toHostPath(myWorkingDir));
    myEnvs.forEach((name, value) -> commandLine.withEnvironment(name, String.join(":", Arrays.stream(value.split(":", -1)).map(this::toHostPath).toList())));
    return commandLine;
  }
}
