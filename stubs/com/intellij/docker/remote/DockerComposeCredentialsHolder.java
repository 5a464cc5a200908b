// Stand-in for the Docker plug-in's com.intellij.docker.remote.DockerComposeCredentialsHolder.
package com.intellij.docker.remote;

import com.intellij.execution.configuration.EnvironmentVariablesData;

import java.util.ArrayList;
import java.util.List;

/** An interpreter in a docker-compose service: engine account, compose files, service and environment. */
public class DockerComposeCredentialsHolder {
  private String myAccountName;
  private List<String> myComposeFilePaths = new ArrayList<>();
  private String myComposeServiceName;
  private EnvironmentVariablesData myEnvs = EnvironmentVariablesData.DEFAULT;

  public String getAccountName() {
    return myAccountName;
  }

  public void setAccountName(String accountName) {
    myAccountName = accountName;
  }

  public List<String> getComposeFilePaths() {
    return myComposeFilePaths;
  }

  public void setComposeFilePaths(List<String> composeFilePaths) {
    myComposeFilePaths = new ArrayList<>(composeFilePaths);
  }

  public String getComposeServiceName() {
    return myComposeServiceName;
  }

  public void setComposeServiceName(String composeServiceName) {
    myComposeServiceName = composeServiceName;
  }

  public EnvironmentVariablesData getEnvs() {
    return myEnvs;
  }

  public void setEnvs(EnvironmentVariablesData envs) {
    myEnvs = envs;
  }

  /** The compose files and the service, as the interpreter's connection is named by them. */
  @Override
  public String toString() {
    return myComposeFilePaths + ":" + myComposeServiceName;
  }
}
