/*
 * Starts Ruby commands inside Docker containers and provides the helpers volume they use.
 * createDockerProcess converts the work directory and builds a RubyDockerAgentDeploymentConfigImpl
 * from the image, the project's default container settings and the command line's ports and
 * environment. It then applies an optional scoped customizer and starts the process through the
 * Docker runtime. The two start methods wrap that process in a console or a plain handler. The
 * helpers methods delegate to one shared DockerHelpersImageCreator built from the Ruby helper
 * paths, and Docker and I/O failures are rethrown through DockerUtil.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.run.DockerHelpersImageCreator;
import com.intellij.docker.remote.run.common.EnvsBuilder;
import com.intellij.docker.remote.run.common.ExtraHostsBuilder;
import com.intellij.docker.remote.run.common.PortsBuilder;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException;
import com.intellij.docker.remote.run.runtime.WrappedNotFoundException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.AbstractPathMapper;
import com.intellij.util.PathMappingSettings;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubySshRemoteTransfer;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

public class RubyDockerProcessUtil {
  private static final Logger LOG = Logger.getInstance(RubyDockerProcessUtil.class);
  public static final String RUBYMINE_HELPERS_IMAGE_REPOSITORY = "rubymine_helpers";
  public static final String RUBYMINE_HELPERS_VERSION_LABEL = "com.jetbrains.rubymine_helpers.version";
  public static final String RUBYMINE_HELPERS_DIRECTORY = "/opt/.rubymine_helpers/rb";
  public static final String RUBYMINE_HELPERS_DIRECTORY_ENV = "RUBYMINE_HELPERS_DIRECTORY";
  public static final String RUBYMINE_HELPERS_SERVICE_NAME = "rubymine_helpers";

  /**
   * Set only while runWithDeploymentConfigCustomizer runs its runnable and reset to null
   * afterwards; as a plain static it is seen by any createDockerProcess call made in that window,
   * from any thread.
   */
  private static Consumer<RubyDockerAgentDeploymentConfigImpl> ourConfigCustomizer = null;

  /**
   * One creator shared by all calls, configured by the repository, version label, directory,
   * environment variable and service name constants above.
   */
  private static final DockerHelpersImageCreator myHelpersImageCreator =
    new DockerHelpersImageCreator(RUBYMINE_HELPERS_IMAGE_REPOSITORY,
                                  RUBYMINE_HELPERS_VERSION_LABEL,
                                  RUBYMINE_HELPERS_DIRECTORY,
                                  RUBYMINE_HELPERS_DIRECTORY_ENV,
                                  RUBYMINE_HELPERS_SERVICE_NAME) {
      @Override
      @NotNull
      protected List<File> getHelpersRoots() {
        // Each helper path from the Ruby SSH transfer becomes a File root that the creator
        // packages.
        return RubySshRemoteTransfer.getHelpersPaths().stream().map(path -> new File(path)).collect(Collectors.toList());
      }
    };

  @NotNull
  public static DockerVolumesFrom[] getHelpersContainerVolumesFrom(@NotNull final RemoteDockerRuntime dockerRuntime)
    throws IOException, ServerRuntimeException {
    return myHelpersImageCreator.getHelpersContainerVolumesFrom(dockerRuntime);
  }

  @NotNull
  public static SharedVolume getSharedVolume(@NotNull final RemoteDockerRuntime dockerRuntime)
    throws IOException, ServerRuntimeException {
    return myHelpersImageCreator.getHelpersContainerSharedVolume(dockerRuntime);
  }

  /**
   * Shares createDockerProcess with startDockerProcess and differs only in the handler that wraps
   * the result, here one given no charset.
   */
  public static RubyDockerConsoleProcessHandler startDockerConsole(@Nullable Project project,
                                                                   @NotNull RubyDockerProcessConnectionData data,
                                                                   @NotNull GeneralCommandLine commandLine,
                                                                   @NotNull AbstractPathMapper pathMapper) throws RemoteSdkException {
    final DockerExecProcess process = createDockerProcess(project, pathMapper, data, commandLine);
    return new RubyDockerConsoleProcessHandler(process, commandLine.getCommandLineString());
  }

  /**
   * The null charset is passed to the handler as is.
   */
  public static ProcessHandler startDockerProcess(@Nullable Project project,
                                                @NotNull RubyDockerProcessConnectionData data,
                                                @NotNull GeneralCommandLine commandLine,
                                                @NotNull AbstractPathMapper pathMapper) throws RemoteSdkException {
    final DockerExecProcess process = createDockerProcess(project, pathMapper, data, commandLine);
    return new RubyDockerProcessHandler(process, commandLine.getCommandLineString(), null);
  }

  @NotNull
  private static DockerExecProcess createDockerProcess(@Nullable Project project,
                                                       @NotNull AbstractPathMapper pathMapper,
                                                       @NotNull RubyDockerProcessConnectionData data,
                                                       @NotNull GeneralCommandLine commandLine) throws RemoteSdkException {
    if (Registry.is("ruby.docker.verbose.logging")) {
      LOG.info(String.format("[DOCKER]: %s", commandLine.getCommandLineString()));
    }

    // The local work directory is rewritten to its path inside the container, because the process
    // runs there; a null directory is left unset.
    if (commandLine.getWorkDirectory() != null) {
      commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }

    // Without a project there are no default container settings, so every settings-based step
    // below is skipped.
    DockerContainerSettings containerSettings = null;
    if (project != null) {
      containerSettings = DockerContainerSettings.defaultSettings(project);
    }

    final DockerExecProcess process;
    try {
      final DockerCloudConfiguration account = data.getAccount();
      RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(account, project);

      final RubyDockerAgentDeploymentConfigImpl config = new RubyDockerAgentDeploymentConfigImpl(
        data.getImage(),
        DockerProcessUtil.setupVolumesBinds(null, containerSettings).build());

      // The casts require the mapper to be a PathMappingSettings whenever a project is given. Each
      // bound volume's host path is mapped to its container path before setupRemoteCommandLine
      // receives the mapper, so host paths under a bound volume can be translated.
      if (containerSettings != null) {
        for (DockerVolumeBindingImpl volumeBinding : containerSettings.getVolumeBindings()) {
          ((PathMappingSettings)pathMapper).addMapping(volumeBinding.getHostPath(), volumeBinding.getContainerPath());
        }
      }

      // The entrypoint, stdin and command-line setup run before setupHelpers, which consults the
      // runtime for the helpers volume.
      config.withEntrypoint();
      config.withStdinOnce(true);
      config.setupRemoteCommandLine(pathMapper, commandLine);
      config.setupHelpers(dockerRuntime);


      // Bindings come from the container settings plus one per port forwarding in the command line
      // data, remote port first, so a forwarding with remote 1234 and local 5678 adds the pair
      // (1234, 5678).
      PortsBuilder portsBuilder = PortsBuilder.builder();
      RubyCommandLineData rubyCommandLineData = commandLine.getUserData(RubyCommandLine.COMMAND_LINE_DATA_KEY);
      if (containerSettings != null) {
        portsBuilder.addPortBindings(containerSettings.getPortBindings());
      }
      if (rubyCommandLineData != null) {
        Collection<PortForwarding> portForwardings = rubyCommandLineData.getUserData(RubyCommandLineData.PORT_FORWARDING_KEY);
        if (portForwardings != null) {
          for (PortForwarding portForwarding: portForwardings){
            portsBuilder.addPortBinding(portForwarding.getRemotePort(),
                                        portForwarding.getLocalPort());
          }
        }
      }
      // Publishing all ports replaces the explicit bindings, but the exposed ports are set from
      // the builder in both cases.
      if (containerSettings != null && containerSettings.isPublishAllPorts()) {
        config.withPublishAllPorts(true);
      }
      else {
        config.withPortBindings(portsBuilder.buildPortBindings());
      }
      config.withExposedPorts(portsBuilder.buildExposedPorts());

      // The command line's own environment is added first and the container settings' variables
      // second.
      EnvsBuilder envsBuilder = EnvsBuilder.builder().addEnvs(commandLine.getEnvironment());
      if (containerSettings != null) {
        envsBuilder.addEnvs(containerSettings.getEnvVars());
      }
      // Passing the parent environment is turned off for the built set.
      config.withEnvs(envsBuilder
                        .withPassParentEnvironment(false)
                        .buildEnvs());

      if (containerSettings != null) {
        // A disabled network takes priority, and an empty network mode is ignored, leaving the
        // config's default.
        if (containerSettings.isNetworkDisabled()) {
          config.withNetworkDisabled(true);
        } else if (StringUtil.isNotEmpty(containerSettings.getNetworkMode())) {
          config.withNetworkMode(containerSettings.getNetworkMode());
        }
      }

      if (containerSettings != null) {
        config.withLinks(containerSettings.getLinks());
      }

      if (containerSettings != null) {
        config.withExtraHosts(ExtraHostsBuilder.builder().addExtraHosts(containerSettings.getExtraHosts()).build());
      }

      // The customizer runs last, after every other setting, so it can change anything built above
      // before the process starts.
      if (ourConfigCustomizer != null) {
        ourConfigCustomizer.accept(config);
      }
      // Starts the container process with the remove option of the factory.
      process = DockerExecProcess.Factory.startProcessWithRemove(dockerRuntime, config);
    }
    catch (WrappedNotFoundException e) {
      // A not-found error is reported with the image name, so the message can point at the missing
      // image.
      throw DockerUtil.propagateNotFoundException(e, data.getImage());
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      // Remaining server and I/O failures are converted by DockerUtil into what the method throws.
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    return process;
  }

  /**
   * Installs the customizer for the duration of the runnable only; process starts inside it see
   * the customizer, and the finally block clears it even when the runnable throws.
   */
  public static void runWithDeploymentConfigCustomizer(@NotNull Consumer<RubyDockerAgentDeploymentConfigImpl> dockerCustomizer,
                                                       @NotNull Runnable runnable) {
    ourConfigCustomizer = dockerCustomizer;
    try {
      runnable.run();
    } finally {
      ourConfigCustomizer = null;
    }
  }

}
