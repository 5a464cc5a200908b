// Stand-in for the Docker plug-in's com.intellij.docker.DockerCloudConfiguration.
package com.intellij.docker;

/** A Docker engine to connect to: its name and API URL, and the docker-machine it runs in, if any. */
public class DockerCloudConfiguration {
  private final String myName;
  private String myApiUrl = "unix:///var/run/docker.sock";
  private String myMachine;

  public DockerCloudConfiguration(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public String getApiUrl() {
    return myApiUrl;
  }

  public void setApiUrl(String apiUrl) {
    myApiUrl = apiUrl;
  }

  public String getMachine() {
    return myMachine;
  }

  public void setMachine(String machine) {
    myMachine = machine;
  }
}
