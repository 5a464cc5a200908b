// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** How to run a container: image, command, folder, volumes, ports, environment, network. */
public class DockerAgentDeploymentConfigImpl {
  private final String myImage;
  private final DockerVolumeBinding[] myVolumeBindings;
  private String[] myCommand = new String[0];
  private String myWorkingDir;
  private String[] myVolumesFrom = new String[0];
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

  public DockerAgentDeploymentConfigImpl withVolumesFrom(String... volumesFrom) {
    myVolumesFrom = volumesFrom;
    return this;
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
    String[] names = new String[volumesFrom.length];
    for (int i = 0; i < volumesFrom.length; i++) names[i] = volumesFrom[i].getContainerName();
    return withVolumesFrom(names);
  }
}
