// Stand-in for the Docker plug-in's com.intellij.docker.DockerSettings.
package com.intellij.docker;

/** Where the docker and docker-compose programs are. */
public class DockerSettings {
  private static final DockerSettings ourInstance = new DockerSettings();
  private String myDockerPath = "docker";
  private String myDockerComposePath = "docker-compose";

  public static DockerSettings getInstance() {
    return ourInstance;
  }

  public String getDockerPath() {
    return myDockerPath;
  }

  public void setDockerPath(String dockerPath) {
    myDockerPath = dockerPath;
  }

  public String getDockerComposePath() {
    return myDockerComposePath;
  }

  public void setDockerComposePath(String dockerComposePath) {
    myDockerComposePath = dockerComposePath;
  }
}
