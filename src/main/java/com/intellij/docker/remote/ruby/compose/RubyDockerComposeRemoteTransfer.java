/*
 * Copies mapped folders such as gems out of a docker-compose service container for a Ruby SDK.
 * When the experiment flag is on, updateLocalGemsCopy finds the service's running container with
 * `docker-compose ps -q` and copies the mappings with `docker cp`. If no container is found or the
 * lookup throws, it defers to the inherited copy. getApplicationRuntime gives the base class a
 * container runtime by starting a detached one-off run of the service, and getMachineName reports
 * the account's machine.
 */
package com.intellij.docker.remote.ruby.compose;

import com.intellij.docker.DockerSettings;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.compose.remote.process.DockerComposeProcessUtil;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.ruby.RubyDockerRemoteTransfer;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.PathMappingSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyHelpersTransferConfig;

/**
 * Runs the docker-compose service to get access to its container and use it during transfers (e.g. to copy gems).
 */
public class RubyDockerComposeRemoteTransfer extends RubyDockerRemoteTransfer {

  private final static Logger LOG = Logger.getInstance(RubyDockerComposeRemoteTransfer.class);

  /**
   * Supplies the account, compose files, environment and service name used to start the service
   * container in getApplicationRuntime.
   */
  private final RubyDockerComposeProcessConnectionData myDockerComposeProcessConnectionData;

  protected RubyDockerComposeRemoteTransfer(@Nullable Project project,
                                            RubyDockerComposeProcessConnectionData dockerComposeProcessConnectionData) {
    super(project, null, new RubyHelpersTransferConfig(null));
    myDockerComposeProcessConnectionData = dockerComposeProcessConnectionData;
  }

  @Override
  public void updateLocalGemsCopy(@NotNull Sdk sdk, @NotNull List<PathMappingSettings.PathMapping> mappingsToCopy, @NotNull ProgressIndicator indicator)
    throws InterruptedException, RemoteSdkException {
    // With the flag off, the method goes straight to the inherited copy below.
    if (Experiments.getInstance().isFeatureEnabled("ruby.docker.get.sdk.via.docker.cp")) {
      try {
        String dockerPath = DockerSettings.getInstance().getDockerPath();
        // Null means no compose credentials, no service name or no running container. In each case
        // the try block ends without returning, and the inherited copy follows.
        String containerId = getSdkContainerId(sdk);
        if (containerId != null) {
          // copyMappingFromContainer runs for the mappings under the indicator, and returning here
          // skips the inherited copy entirely.
          processPathMappingWithProgress(sdk, mappingsToCopy, indicator, m -> copyMappingFromContainer(dockerPath, containerId, m));
          return;
        }
      }
      catch (ExecutionException e) {
        // A lookup failure is only logged, so the inherited copy still runs after it.
        LOG.warn(e);
      }
    }
    // If the feature is disabled or no container was found, fall back to the default copying.
    super.updateLocalGemsCopy(sdk, mappingsToCopy, indicator);
  }

  private static void copyMappingFromContainer(@NotNull String dockerPath,
                                               @NotNull String containerId,
                                               @NotNull PathMappingSettings.PathMapping mapping) throws IOException, ExecutionException {
    // The local root is cleared first so stale files do not survive. This also matters because
    // `docker cp` copies a source into an existing destination directory as a subfolder instead of
    // replacing its contents.
    FileUtils.deleteDirectory(new File(mapping.getLocalRoot()));
    // The source uses container:path form. For container abc and remote root /usr/local/bundle,
    // the argument is "abc:/usr/local/bundle".
    GeneralCommandLine copyFolderCommandLine = new GeneralCommandLine(dockerPath, "cp", containerId + ":" + mapping.getRemoteRoot(),
                                                                      mapping.getLocalRoot());
    ProcessOutput output = ExecUtil.execAndGetOutput(copyFolderCommandLine);
    // A failed copy is logged when verbose logging is on and is then raised to the caller, unless
    // the remote folder is absent, which is skipped as the inherited copy skips it.
    if (output.getExitCode() != 0) {
      logIfNecessary("Command `docker cp` failed:", output, copyFolderCommandLine);
      if (!output.getStderr().contains("Could not find the file")) {
        throw new ExecutionException("Command `docker cp` failed with exit code " + output.getExitCode() + ": " + output.getStderr());
      }
    }
  }

  /**
   * Returns Id of the running docker-compose container (if it exists).
   */
  @Nullable
  private static String getSdkContainerId(@NotNull Sdk sdk) throws ExecutionException {
    DockerComposeCredentialsHolder dockerComposeCredentialsHolder = RubyDockerComposeUtil.getDockerComposeCredentialsHolder(sdk);
    if (dockerComposeCredentialsHolder == null) {
      return null;
    }
    String serviceName = RubyDockerComposeUtil.getServiceName((sdk));
    if (serviceName == null) {
      LOG.warn("Can't find service for SDK:" + sdk);
      return null;
    }

    // The prefix comes from the compose credentials, so the ps command targets the same compose
    // files as the service. The appended arguments form `ps -q <service>`, which prints only
    // container ids.
    final List<String> dockerComposePsArguments = RubyDockerComposeUtil.buildDockerComposeCommandPrefix(dockerComposeCredentialsHolder);
    dockerComposePsArguments.add("ps");
    dockerComposePsArguments.add("-q");
    dockerComposePsArguments.add(serviceName);

    GeneralCommandLine getContainerIdCommandLine = new GeneralCommandLine(dockerComposePsArguments);
    ProcessOutput output = ExecUtil.execAndGetOutput(getContainerIdCommandLine);
    if (output.getExitCode() == 0) {
      List<String> stdoutLines = output.getStdoutLines();
      // Exit code 0 with no output means the service has no running container, which returns null.
      // Otherwise the first line is taken as the id.
      if (stdoutLines.size() > 0 && stdoutLines.get(0).length() > 0) {
        return stdoutLines.get(0);
      }
    }
    else {
      // A failing ps is logged only under verbose logging and then treated the same as no
      // container.
      logIfNecessary("Failed to find SDK container", output, getContainerIdCommandLine);
    }
    return null;
  }

  private static void logIfNecessary(String errorMessage, ProcessOutput output, GeneralCommandLine commandLine) {
    // The output is logged only when the registry key ruby.docker.verbose.logging is on; otherwise
    // failures stay silent here.
    if (Registry.is("ruby.docker.verbose.logging")) {
      LOG.warn(String.format("%s: \n: command line:%s\nStdout: %s\nStderr: %s", errorMessage, commandLine, output.getStdout(),
                             output.getStderr()));
    }
  }

  @Override
  @NotNull
  protected RemoteDockerApplicationRuntime getApplicationRuntime() throws RemoteSdkException {
    final RubyDockerComposeProcessConnectionData data = myDockerComposeProcessConnectionData;

    RemoteDockerRuntime dockerRuntime;
    try {
      dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());
    }
    catch (ServerRuntimeException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime);
    // The service is run with /bin/true, which exits at once, and with no restart policy, so it is
    // not restarted after that exit. The container gets the service's compose configuration and
    // environment without running the service's own command.
    final ComposeServiceRunCmd runServiceCmd =
      serviceClient
        .runServiceCmd()
        .withConfigurationPath(data.getComposeFilePaths())
        .withEnvs(data.getEnvs())
        .withServiceName(data.getComposeServiceName())
        .withCommand("/bin/true")
        .withRestartPolicy(RestartPolicy.noRestart());

    RemoteDockerApplicationRuntime dockerComposeContainer;
    try {
      // execDetached returns the new container's name, which is then resolved on the same runtime
      // into the application runtime handed back to the base class.
      final String serviceContainerName = runServiceCmd.execDetached();
      dockerComposeContainer = DockerComposeProcessUtil.getDockerComposeContainer(dockerRuntime, serviceContainerName);
    }
    catch (ServerRuntimeException e) {
      // Each of the three failure types is wrapped in RemoteSdkException, keeping its message and
      // cause.
      throw new RemoteSdkException(e.getMessage(), e);
    }
    catch (IOException e) {
      throw new RemoteSdkException(e.getMessage(), e);
    }
    catch (ExecutionException e) {
      throw new RemoteSdkException(e.getMessage(), e);
    }
    return dockerComposeContainer;
  }

  @Override
  protected @Nullable String getMachineName() throws RemoteSdkException {
    // The machine name comes from the account in the connection data, not from the compose
    // configuration.
    return myDockerComposeProcessConnectionData.getAccount().getMachine();
  }
}
