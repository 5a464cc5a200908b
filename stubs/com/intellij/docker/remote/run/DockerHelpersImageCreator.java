// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.DockerHelpersImageCreator. No Docker engine runs here: the engine is this machine, so the helpers "container" is the local helpers folders, bound at the helpers directory.
package com.intellij.docker.remote.run;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

  /** The helpers container's volumes, for a run container to mount: the helpers roots at the helpers directory. */
  public DockerVolumesFrom[] getHelpersContainerVolumesFrom(RemoteDockerRuntime runtime) throws IOException, ServerRuntimeException {
    List<DockerVolumeBinding> volumes = new ArrayList<>();
    for (File root : getHelpersRoots()) volumes.add(new DockerVolumeBindingImpl(myHelpersDirectory, root.getPath(), true));
    return new DockerVolumesFrom[]{new DockerVolumesFrom(myRepository, volumes.toArray(new DockerVolumeBinding[0]))};
  }

  /** The helpers container's volume, for compose services to share: the helpers roots at the helpers directory. */
  public SharedVolume getHelpersContainerSharedVolume(RemoteDockerRuntime runtime) throws IOException, ServerRuntimeException {
    return new SharedVolume(myServiceName, getHelpersContainerVolumesFrom(runtime)[0].getVolumes());
  }
}
