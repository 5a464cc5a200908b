// Stand-in for the Docker plug-in's com.intellij.docker.remote.DockerContainerSettings.
package com.intellij.docker.remote;

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The container options set for a project's Docker runs: volumes, ports, environment, network, links, hosts. */
public class DockerContainerSettings {
  private final List<DockerVolumeBindingImpl> myVolumeBindings = new ArrayList<>();
  private final List<String> myPortBindings = new ArrayList<>();
  private final Map<String, String> myEnvVars = new LinkedHashMap<>();
  private final List<String> myLinks = new ArrayList<>();
  private final List<String> myExtraHosts = new ArrayList<>();
  private boolean myPublishAllPorts;
  private boolean myNetworkDisabled;
  private String myNetworkMode;

  /** The settings of the project; none are set until the person sets them. */
  /** Brings settings saved in an older form up to date; the stand-in saves one form only, so there is nothing to change. */
  public static void upgradeSettings(Project project, DockerContainerSettings settings) {
  }

  public static DockerContainerSettings defaultSettings(Project project) {
    return project == null ? new DockerContainerSettings() : project.getService(DockerContainerSettings.class);
  }

  public List<DockerVolumeBindingImpl> getVolumeBindings() {
    return myVolumeBindings;
  }

  public List<String> getPortBindings() {
    return myPortBindings;
  }

  public Map<String, String> getEnvVars() {
    return myEnvVars;
  }

  public List<String> getLinks() {
    return myLinks;
  }

  public List<String> getExtraHosts() {
    return myExtraHosts;
  }

  public boolean isPublishAllPorts() {
    return myPublishAllPorts;
  }

  public void setPublishAllPorts(boolean publishAllPorts) {
    myPublishAllPorts = publishAllPorts;
  }

  public boolean isNetworkDisabled() {
    return myNetworkDisabled;
  }

  public void setNetworkDisabled(boolean networkDisabled) {
    myNetworkDisabled = networkDisabled;
  }

  public String getNetworkMode() {
    return myNetworkMode;
  }

  public void setNetworkMode(String networkMode) {
    myNetworkMode = networkMode;
  }
}
