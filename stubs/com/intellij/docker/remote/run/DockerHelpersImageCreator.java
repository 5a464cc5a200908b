// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.DockerHelpersImageCreator.
package com.intellij.docker.remote.run;

import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** Puts a language's helper scripts in an image whose container shares them with run containers. */
public abstract class DockerHelpersImageCreator {
  private final String myRepository;
  private final String myVersionLabel;
  private final String myHelpersDirectory;
  private final String myHelpersDirectoryEnv;
  private final String myServiceName;

  protected DockerHelpersImageCreator(String repository, String versionLabel, String helpersDirectory, String helpersDirectoryEnv,
                                      String serviceName) {
    myRepository = repository;
    myVersionLabel = versionLabel;
    myHelpersDirectory = helpersDirectory;
    myHelpersDirectoryEnv = helpersDirectoryEnv;
    myServiceName = serviceName;
  }

  protected abstract List<File> getHelpersRoots();

  /** The helpers container's volumes, for a run container to mount; the helpers container needs an engine. */
  public DockerVolumesFrom[] getHelpersContainerVolumesFrom(RemoteDockerRuntime runtime) throws IOException, ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine in the stand-in host to create the helpers image " + myRepository);
  }

  public SharedVolume getHelpersContainerSharedVolume(RemoteDockerRuntime runtime) throws IOException, ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine in the stand-in host to create the helpers volume of " + myServiceName);
  }
}
