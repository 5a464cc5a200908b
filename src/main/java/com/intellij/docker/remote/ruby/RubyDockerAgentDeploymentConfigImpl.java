/*
 * Prepares a Docker agent deployment that runs a Ruby process. The image and volume bindings go to
 * the base class. setupRemoteCommandLine turns a local command line into the container's command
 * and working directory. setupHelpers mounts the volumes of the helpers container through the
 * with... builders.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.remote.RemoteProcessUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.AbstractPathMapper;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyDockerAgentDeploymentConfigImpl extends DockerAgentDeploymentConfigImpl {
  public RubyDockerAgentDeploymentConfigImpl(@NotNull String image, @Nullable DockerVolumeBinding[] volumesBinding) {
    super(image, volumesBinding);
  }

  public void setupRemoteCommandLine(@NotNull AbstractPathMapper pathMapper, @NotNull GeneralCommandLine commandLine) {
    // Local paths in the full command list are rewritten through pathMapper into their container
    // counterparts before the command is set.
    String[] command = RemoteProcessUtil.buildRemoteCommand(pathMapper, commandLine.getCommandLineList(null));
    withCommand(command);
    // A command line without a work directory gives null here, and that null is handed on as it
    // is.
    String workingDir = commandLine.getWorkDirectory() != null ? commandLine.getWorkDirectory().getPath() : null;
    withWorkingDir(RemoteProcessUtil.toRemoteFileSystemStyle(workingDir));
  }

  public void setupHelpers(RemoteDockerRuntime dockerRunProfile) throws IOException, ServerRuntimeException {
    DockerVolumesFrom[] volumesFrom = RubyDockerProcessUtil.getHelpersContainerVolumesFrom(dockerRunProfile);
    withVolumesFrom(volumesFrom);
  }
}
