/*
 * Starts Ruby commands inside a Docker Compose service and wraps the started process in an IDE
 * process handler. createDockerComposeProcess does most of the work. It reads run-configuration
 * settings and port forwardings from the command line's user data, builds volume bindings and path
 * mappings, rewrites the command through the mapper and wraps it in sh. Commands without
 * run-configuration settings can, under an experiment flag, go through docker exec into a
 * long-lived SDK container kept per connection. Otherwise a compose up, run or exec command is
 * built. Before an exec, the service is brought up if it is not found, and helper scripts are
 * copied into it unless its container id is already in a static set that every call shares.
 */
package com.intellij.docker.remote.ruby.compose;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.cli.DockerExecCommandCliBuilder;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.configuration.util.DockerComposeConfigurationUtil;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.AbstractServiceCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceExecCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerComposeContainerUtil;
import com.intellij.docker.remote.DockerComposeCredentialsCase;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.ruby.RubyDockerBundle;
import com.intellij.docker.remote.ruby.RubyDockerExecutionParameters;
import com.intellij.docker.remote.ruby.RubyDockerProcessUtil;
import com.intellij.docker.remote.ruby.RubyDockerUtil;
import com.intellij.docker.remote.ruby.run.RubyDockerComposeCommandType;
import com.intellij.docker.remote.ruby.run.RubyDockerRunConfigurationExtension;
import com.intellij.docker.remote.ruby.run.RubyDockerRunConfigurationSettings;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.remote.RemoteProcessUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.AbstractPathMapper;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.console.RubyConsoleProcessHandler;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.remote.RubySshRemoteTransfer;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionData;

public class RubyDockerComposeProcessUtil {
  private static final Logger LOG = Logger.getInstance(RubyDockerComposeProcessUtil.class);
  /**
   * Container ids that already hold the helper scripts or were brought up by this class. The shown
   * code only adds entries and never removes them, so an id stays marked for the life of the
   * process.
   */
  private static final Set<String> myContainersWithHelpers = new HashSet<>();
  private static final String OPT_PATH = "/opt";
  /**
   * Relative path of the helper folder inside a local temp directory. Its parent folder is the one
   * archived into /opt in checkDockerEnvironmentAndHelpers.
   */
  private static final String RUBYMINE_HELPERS_RELATIVE_PATH = ".rubymine_helpers" + File.separator + "rb";
  /**
   * Prefix of the SDK container name. getSdkContainerName appends the connection id, so each
   * connection gets its own container.
   */
  private static final String RUBYMINE_SDK_CONTAINER = "RUBYMINE_SDK_CONTAINER_";
  // keeps the SDK container alive so commands can be executed in it
  private static final String[] PERPETUAL_COMMAND = {"tail", "-f", "/dev/null"};

  /**
   * Builds the process with noPty false, so no -T is added. It then wraps the raw Process in a
   * console handler that carries the command string and the blocking-read flag of the command
   * line.
   */
  public static @NotNull RubyConsoleProcessHandler startDockerComposeConsole(@Nullable Project project,
                                                                             @NotNull RubyDockerComposeProcessConnectionData data,
                                                                             @NotNull RubyCommandLine commandLine,
                                                                             @NotNull AbstractPathMapper pathMapper)
    throws RemoteSdkException {
    KillableColoredProcessHandler processHandler = createDockerComposeProcess(project, data, commandLine, pathMapper, false);
    return new RubyConsoleProcessHandler(processHandler.getProcess(), commandLine.getCommandLineString(), commandLine.isWithBlockingRead());
  }

  /**
   * Same path as the console variant, but with noPty true, which adds -T for run and exec. The
   * handler is returned as is.
   */
  public static @NotNull ProcessHandler startDockerComposeProcess(@Nullable Project project,
                                                                  @NotNull RubyDockerComposeProcessConnectionData data,
                                                                  @NotNull RubyCommandLine commandLine,
                                                                  @NotNull AbstractPathMapper pathMapper)
    throws RemoteSdkException {
    return createDockerComposeProcess(project, data, commandLine, pathMapper, true);
  }

  /**
   * noPty selects non-interactive mode: it is passed to the exec and run builders and adds the -T
   * subcommand option for every type except UP. Every failure is rethrown as a RemoteSdkException
   * or through the DockerUtil propagate helpers.
   */
  private static @NotNull KillableColoredProcessHandler createDockerComposeProcess(@Nullable Project project,
                                                                                   @NotNull RubyDockerComposeProcessConnectionData data,
                                                                                   @NotNull RubyCommandLine commandLine,
                                                                                   @NotNull AbstractPathMapper pathMapper,
                                                                                   boolean noPty)
    throws RemoteSdkException {

    if (Registry.is("ruby.docker.verbose.logging")) {
      LOG.info(String.format("[DOCKER]: %s", commandLine.getCommandLineString()));
    }

    // A command counts as internal when no run-configuration settings are attached. Internal
    // commands always use EXEC. Otherwise the compose command type comes from the settings.
    boolean isInternalCommand = true;
    RubyDockerRunConfigurationSettings rubyDockerRunConfigurationSettings
      = commandLine.getUserData(RubyDockerRunConfigurationSettings.DOCKER_SETTINGS_KEY);
    RubyDockerComposeCommandType rubyDockerComposeCommandType = RubyDockerComposeCommandType.EXEC;

    if (rubyDockerRunConfigurationSettings != null) {
      isInternalCommand = false;
      rubyDockerComposeCommandType = rubyDockerRunConfigurationSettings.myDockerComposeCommand;
    }

    // A path mapping attached to the command line replaces the mapper passed in by the caller.
    PathMappingSettings pathMappingSettings = RubyDockerComposeRunner.getCommandLinePathMapping(commandLine);

    if (pathMappingSettings != null) {
      pathMapper = pathMappingSettings;
    }

    // Null module, so the project base path is the only root. This yields null when project is
    // null, and default settings when the mapper is null.
    DockerContainerSettings containerSettings = getContainerSettings(project, null, pathMapper);

    VolumesBuilder volumesBinds = getVolumesBuilder(commandLine.getExecutionParameters(), containerSettings);

    DockerVolumeBinding[] volumeBindings = volumesBinds.build();
    RubyCommandLineData rubyCommandLineData = commandLine.getUserData(RubyCommandLine.COMMAND_LINE_DATA_KEY);
    // Port forwardings requested for this run. They are absent when either the command line data
    // or its forwarding entry is missing.
    Collection<PortForwarding> portForwardings = rubyCommandLineData != null
                                                 ? rubyCommandLineData.getUserData(RubyCommandLineData.PORT_FORWARDING_KEY)
                                                 : null;

    List<DockerComposePort> dockerComposePorts = new ArrayList<>();

    if (portForwardings != null) {
      for (PortForwarding portForwarding : portForwardings) {
        // Each forwarding maps local port to remote port. For example, local 3000 and remote 3000
        // become a DockerComposePort with a null first argument, then 3000, then 3000.
        DockerComposePort dockerComposePort = new DockerComposePort(null, portForwarding.getLocalPort(), portForwarding.getRemotePort());
        dockerComposePorts.add(dockerComposePort);
      }
    }

    // A mutable copy, so nothing done to env later changes the command line's own environment.
    Map<String, String> env = new HashMap<>(commandLine.getEnvironment());
    String workingDir = commandLine.getWorkDirectory() != null ? commandLine.getWorkDirectory().getPath() : null;
    // The local working directory is converted to remote file-system style. It stays null when the
    // command line has none.
    workingDir = RemoteProcessUtil.toRemoteFileSystemStyle(workingDir);

    // Each volume binding is also added to the mapper, before buildCommand runs, so that host
    // paths in the arguments are translated to container paths. The cast requires the mapper to be
    // a PathMappingSettings whenever container settings exist.
    if (containerSettings != null) {
      for (DockerVolumeBindingImpl binding : containerSettings.getVolumeBindings()) {
        ((PathMappingSettings)pathMapper).addMapping(binding.getHostPath(), binding.getContainerPath());
      }
    }

    String[] command = buildCommand(pathMapper, commandLine, rubyDockerComposeCommandType);

    // The mapped argument list is wrapped for sh. This single array is then used by both the
    // SDK-container path and the compose path.
    String[] shCommand = RubyCommandLine.patchWithSh(command);

    KillableColoredProcessHandler processHandler = null;

    try {
      // Both conditions must hold to use the SDK container: the experiment flag and an internal
      // command. Run configurations always go through compose.
      if (Experiments.getInstance().isFeatureEnabled("ruby.docker.internal.command.via.exec") && isInternalCommand) {
        // internal commands are executed in a separate long-living SDK container
        processHandler = runInSdkContainer(project, data, shCommand, env, volumeBindings);

        // A null handler means the SDK container could not be found or created. Execution then
        // falls through to the regular compose path.
        if (processHandler != null) {
          return processHandler;
        }
      }

      RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), project);
      SharedVolume sharedVolume = RubyDockerProcessUtil.getSharedVolume(dockerRuntime);

      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime);

      // Only exec needs an already running service container, so only exec brings the environment
      // up and copies the helpers first. Run and up start their own containers.
      if (rubyDockerComposeCommandType == RubyDockerComposeCommandType.EXEC) {
        checkDockerEnvironmentAndHelpers(
          project, data, commandLine, volumeBindings,
          dockerComposePorts, env,
          dockerRuntime, sharedVolume
        );
      }

      // The compose-level envs from the connection data go to the command builder, while the
      // process environment is set separately below through withEnvironment.
      AbstractServiceCmd cmd = createServiceCmd(serviceClient, data.getEnvs(), rubyDockerComposeCommandType, dockerComposePorts, noPty);

      fillCmdParameters(cmd, data, volumeBindings, dockerComposePorts, sharedVolume);
      cmd.withEnvironment(env)
        .withWorkingDir(workingDir)
        .withCommand(shCommand);

      // -T turns off pseudo-terminal allocation for run and exec. UP is left out even when noPty
      // is true.
      if (noPty && rubyDockerComposeCommandType != RubyDockerComposeCommandType.UP) {
        cmd.withSubcommandOptions(Collections.singletonList("-T"));
      }

      // Exec goes through a version check and a dedicated handler. Run and up are executed
      // directly by the service command.
      processHandler =
        rubyDockerComposeCommandType == RubyDockerComposeCommandType.EXEC
        ? createComposeExecProcessHandler(data, cmd)
        : cmd.execute();

      // The original command line is attached to the handler so that later consumers can read it
      // back.
      processHandler.putUserData(RubyCommandLineData.COMMAND_LINE_KEY, commandLine);
    }
    catch (WrappedInternalServerErrorException e) {
      // The catch order matters. The wrapped server error and the IO or server exceptions get
      // their own translations, and anything else, including runtime errors, becomes a plain
      // RemoteSdkException that keeps the message.
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    catch (Throwable e) {
      throw new RemoteSdkException(e.getMessage(), e);
    }

    return processHandler;
  }

  private static @NotNull KillableColoredProcessHandler createComposeExecProcessHandler(@NotNull RubyDockerComposeProcessConnectionData data,
                                                                                        @NotNull AbstractServiceCmd cmd) throws Exception {
    // When the compose version is unknown (null), the working-directory option is left unset.
    String version = RubyDockerComposeUtil.getComposeVersion(data.getCredentials());

    // from version 3.6 on, `exec` can be run in the working directory taken from the compose configuration
    if (version != null && VersionComparatorUtil.compare(version, "3.6") >= 0) {
      ((ComposeServiceExecCmd)cmd).withSetupWorkingDirectory(true);
    }

    // The compose exec command line is built here but not started. Starting it is left to the
    // returned handler.
    final GeneralCommandLine myCmd = cmd.buildCommandLine();
    return new RubyDockerComposeExecProcessHandler(myCmd);
  }

  /**
   * Builds the final argument array. The before-task is prepended first, dollar signs are escaped
   * for run and up only, and every argument is then passed through the path mapper for the remote
   * side. Exec arguments are passed on with their dollar signs unchanged.
   */
  private static @NotNull String[] buildCommand(@NotNull AbstractPathMapper pathMapper,
                                                @NotNull RubyCommandLine commandLine,
                                                @NotNull RubyDockerComposeCommandType composeCommandType) {
    List<String> commandList = commandLine.getCommandLineList(commandLine.getExePath());

    String beforeTask = commandLine.getUserData(RubyDockerRunConfigurationExtension.BEFORE_TASK_KEY);

    if (beforeTask != null) {
      patchCommandListWithBeforeTask(commandList, beforeTask);
    }

    if (composeCommandType != RubyDockerComposeCommandType.EXEC) {
      commandList = ContainerUtil.map(commandList, DockerComposeConfigurationUtil::escapeDollarSigns);
    }

    return RemoteProcessUtil.buildRemoteCommand(pathMapper, commandList);
  }

  /**
   * Inserts the before-task words at the front of the list, then inserts "&&" after them. For
   * example, "bundle install" with [ruby, app.rb] becomes [bundle, install, &&, ruby, app.rb]. The
   * split is on single spaces, so "a  b" yields an empty word between a and b. The list must be
   * mutable, because it is changed in place.
   */
  private static void patchCommandListWithBeforeTask(@NotNull List<String> commandList, @NotNull String beforeTask) {
    // we need to add the given beforeTask in beginning of the command
    // using the following scheme: BEFORE_TASK && COMMAND_LINE
    final String[] beforeTaskElements = beforeTask.split(" ");

    for (int i = 0; i < beforeTaskElements.length; ++i) {
      commandList.add(i, beforeTaskElements[i]);
    }
    commandList.add(beforeTaskElements.length, "&&");
  }

  /**
   * Builds container settings whose volume bindings mirror the project or module roots at their
   * mapped container paths. A null mapper falls back to the project's default settings.
   */
  @Contract("null, _, _-> null")
  public static @Nullable DockerContainerSettings getContainerSettings(@Nullable Project project,
                                                                       @Nullable Module module,
                                                                       @Nullable AbstractPathMapper pathMapper) {
    if (project == null) {
      return null;
    }

    if (pathMapper == null) {
      return DockerContainerSettings.defaultSettings(project);
    }

    Set<String> rootPaths;
    // With a module, every content root is a candidate, and duplicates collapse in the set.
    // Without one, only the project base path is used, and that path may be null.
    if (module != null) {
      rootPaths = Arrays.stream(ModuleRootManager.getInstance(module).getContentRoots())
        .map(p -> p.getPath())
        .collect(Collectors.toSet());
    }
    else {
      rootPaths = Collections.singleton(project.getBasePath());
    }

    DockerContainerSettings result = new DockerContainerSettings();

    for (String rootPath : rootPaths) {
      // A root is bound only if the mapper can translate it; others are skipped. The binding takes
      // the container path first and the host path second. For example, /home/u/app mapped to /app
      // gives a binding from /app to /home/u/app.
      if (rootPath != null && pathMapper.canReplaceLocal(rootPath)) {
        String rootPathInContainer = pathMapper.convertToRemote(rootPath);
        DockerVolumeBindingImpl binding = new DockerVolumeBindingImpl(rootPathInContainer, rootPath, false);
        result.getVolumeBindings().add(binding);
      }
    }

    return result;
  }

  /**
   * Runs the command with docker exec in the SDK container for this connection, creating or
   * starting that container first. It returns null if the container still cannot be found, and the
   * caller treats null as a signal to use compose instead.
   */
  private static @Nullable KillableColoredProcessHandler runInSdkContainer(@Nullable Project project,
                                                                           @NotNull RubyDockerComposeProcessConnectionData data,
                                                                           @NotNull String[] command,
                                                                           @NotNull Map<String, String> env,
                                                                           @NotNull DockerVolumeBinding[] volumeBindings)
    throws ExecutionException, IOException, ServerRuntimeException {

    if (!prepareRubySdkContainer(project, data, volumeBindings)) {
      return null;
    }

    // The exec targets the container by name and gets the same environment as the compose path. No
    // working directory or volumes are set here, because volumes were fixed when the container was
    // created.
    DockerExecCommandCliBuilder dockerExecCommand = new DockerExecCommandCliBuilder()
      .withName(getSdkContainerName(data))
      .withCommand(command)
      .withEnvironment(env);

    GeneralCommandLine dockerExecCommandLine = dockerExecCommand.buildCommandLine();
    return new KillableColoredProcessHandler(dockerExecCommandLine);
  }

  private static @NotNull String getSdkContainerName(@NotNull RubyDockerComposeProcessConnectionData data) {
    return RUBYMINE_SDK_CONTAINER + data.getId();
  }

  /**
   * Makes sure the SDK container exists and is running. A missing container is created with
   * compose run in detached mode from the connection's service, given the bindings of the first
   * command that triggers creation. A stopped container is started. A running one is left as is.
   */
  private static boolean prepareRubySdkContainer(@Nullable Project project,
                                                 @NotNull RubyDockerComposeProcessConnectionData data,
                                                 @Nullable DockerVolumeBinding[] volumesBinding)
    throws ExecutionException, ServerRuntimeException, IOException {

    DockerCloudConfiguration account = data.getAccount();
    RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(account, project);

    RemoteDockerApplicationRuntime runtime = dockerRuntime.findContainerByName(getSdkContainerName(data));

    if (runtime == null) {
      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime);

      String sdkContainerName = getSdkContainerName(data);

      // The perpetual command keeps the container alive, so later commands can exec into it. The
      // name makes it findable on the next call.
      serviceClient.runServiceCmd().withConfigurationPath(data.getComposeFilePaths())
        .withServiceName(data.getComposeServiceName())
        .withCommand(PERPETUAL_COMMAND)
        .withName(sdkContainerName)
        .withVolumes(volumesBinding)
        .execDetached();

      // The container is looked up again after creation. If this lookup fails, runtime stays null
      // and the method returns false.
      runtime = dockerRuntime.findContainerByName(sdkContainerName);
    }
    else if (!runtime.inspect().isRunning()) {
      runtime.start();
    }

    // In the started-container branch this is always true. A failure to start surfaces only as an
    // exception from start.
    return runtime != null;
  }

  /**
   * Ensures the compose service container exists and holds the helper scripts before an exec. The
   * lookup is double-checked under a lock on the runtime object, so callers that share the same
   * runtime object do not bring the environment up twice.
   */
  private static void checkDockerEnvironmentAndHelpers(@Nullable Project project,
                                                       @NotNull RubyDockerComposeProcessConnectionData data,
                                                       @NotNull RubyCommandLine commandLine,
                                                       @NotNull DockerVolumeBinding[] volumeBindings,
                                                       @NotNull List<DockerComposePort> dockerComposePorts,
                                                       @NotNull Map<String, String> env,
                                                       @NotNull RemoteDockerRuntime dockerRuntime,
                                                       @NotNull SharedVolume sharedVolume)
    throws Exception {
    DockerAgentApplication serviceInstance = DockerComposeContainerUtil.findContainerByServiceName(dockerRuntime, data.getCredentials());

    if (serviceInstance == null) {
      synchronized (dockerRuntime) {
        serviceInstance = DockerComposeContainerUtil.findContainerByServiceName(dockerRuntime, data.getCredentials());
        if (serviceInstance == null) {
          upTheEnvironment(
            project, commandLine,
            dockerRuntime,
            data,
            dockerComposePorts,
            volumeBindings,
            sharedVolume,
            env
          );

          serviceInstance = DockerComposeContainerUtil.findContainerByServiceName(dockerRuntime, data.getCredentials());
          if (serviceInstance != null) {
            // A container brought up here is marked at once, so the helper copy below is skipped
            // for it.
            myContainersWithHelpers.add(serviceInstance.getContainerId());
          }
        }
      }
    }

    if (serviceInstance == null) {
      // The service may still be missing after up, for example when it exited immediately. That
      // case ends the exec attempt with this error.
      throw new ExecutionException("docker-compose up failed. See `docker logs` for details");
    }

    // For a container not yet marked, the helper roots are copied into a fresh temp tree, the
    // .rubymine_helpers folder is archived into /opt, and the temp tree is deleted. The id is
    // marked even when the folder could not be created, so the copy is not retried for that
    // container.
    if (!myContainersWithHelpers.contains(serviceInstance.getContainerId())) {
      final File tempDir = FileUtil.createTempDirectory("rubymine", null);
      final File rubymineHelpers = new File(tempDir, RUBYMINE_HELPERS_RELATIVE_PATH);
      if (!rubymineHelpers.mkdirs()) {
        LOG.warn("Can't create folder: " + rubymineHelpers.getPath());
      }
      else {
        Collection<String> rubyHelperRoots = RubySshRemoteTransfer.getHelpersPaths();
        for (String rubyHelperRootPath : rubyHelperRoots) {
          FileUtil.copyDir(new File(rubyHelperRootPath), rubymineHelpers);
        }
        serviceInstance.copyArchiveToContainer(OPT_PATH, rubymineHelpers.getParent());
      }
      FileUtil.delete(tempDir);
      myContainersWithHelpers.add(serviceInstance.getContainerId());
    }
  }

  /**
   * Applies the settings shared by the up, run and exec commands: compose files, shared volume,
   * ports, service name and volumes. It is used both for the main command and for the
   * environment-up command.
   */
  private static void fillCmdParameters(AbstractServiceCmd cmd,
                                        @NotNull RubyDockerComposeProcessConnectionData data,
                                        DockerVolumeBinding[] volumeBindings,
                                        List<DockerComposePort> dockerComposePorts,
                                        SharedVolume sharedVolume) {
    cmd.withConfigurationPath(data.getComposeFilePaths())
      .withSharedVolume(sharedVolume)
      .withPorts(dockerComposePorts)
      .withServiceName(data.getComposeServiceName())
      .withVolumes(volumeBindings);
  }

  /**
   * Brings the compose environment up detached, after preparing a Rails project at the base path
   * and adding debug ports. The up runs under a modal, cancellable progress dialog on the
   * application thread, and this caller blocks until it finishes.
   */
  private static void upTheEnvironment(@Nullable Project project,
                                       @NotNull RubyCommandLine rubyCommandLine,
                                       @NotNull RemoteDockerRuntime dockerRuntime,
                                       RubyDockerComposeProcessConnectionData data,
                                       List<DockerComposePort> dockerComposePorts,
                                       DockerVolumeBinding[] volumeBindings,
                                       SharedVolume sharedVolume,
                                       Map<String, String> envs) throws Exception {
    final DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime);
    final AbstractServiceCmd upCmd = serviceClient.upServicesCmd();

    String projectPath = project != null ? project.getBasePath() : null;
    if (projectPath != null) {
      RubyDockerUtil.prepareRailsProjectToStart(projectPath);
    }

    // This adds to the caller's port list, so the main exec command built afterwards also carries
    // the debug ports.
    addDebugPorts(rubyCommandLine, dockerComposePorts);

    try {
      fillCmdParameters(upCmd, data, volumeBindings, dockerComposePorts, sharedVolume);

      upCmd.withEnvironment(envs).withDetached(true);

      // The lambda cannot throw checked exceptions, so an IO or execution failure inside it is
      // stored in this Ref and rethrown after invokeAndWait returns.
      Ref<Exception> exception = new Ref<>(null);
      Runnable upWithProgress = () -> {
        ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
          try {
            ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
            KillableColoredProcessHandler processHandler = upCmd.execute();
            final CapturingProcessRunner runner = new CapturingProcessRunner(processHandler);

            // With an indicator, the compose command line is shown as the progress text and
            // logged, and the runner can react to the indicator. Without one, the process runs
            // without progress feedback.
            if (indicator != null) {
              final String commandLine = processHandler.getCommandLine();
              indicator.setText(commandLine);
              LOG.info("Starting docker-compose: " + commandLine);
              runner.runProcess(indicator);
            }
            else {
              runner.runProcess();
            }
          }
          catch (IOException | ExecutionException ex) {
            exception.set(ex);
          }
        }, RubyDockerBundle.message("ruby.docker.compose.up.project"), true, null, null);
      };
      // Blocks the calling thread until the progress task on the application thread completes.
      ApplicationManager.getApplication().invokeAndWait(upWithProgress);

      if (!exception.isNull()) {
        throw exception.get();
      }
    }
    catch (IOException | ExecutionException e) {
      // Only IO and execution failures get this wrapper. Any other exception thrown by
      // upTheEnvironment's steps propagates unchanged.
      throw new ExecutionException("Can't up docker-compose", e);
    }
  }

  /**
   * Appends the extra forwardings attached to the command line, such as debug ports. Each one is
   * skipped if the list already contains an equal DockerComposePort, so repeated calls do not
   * duplicate entries.
   */
  private static void addDebugPorts(@NotNull RubyCommandLine rubyCommandLine, @NotNull List<DockerComposePort> dockerComposePorts) {
    List<PortForwarding> additionalPortForwarding =
      rubyCommandLine.getUserData(RubyDockerComposeRunner.ADDITIONAL_PORT_FORWARDING_KEY);

    if (additionalPortForwarding != null) {
      for (PortForwarding portForwarding : additionalPortForwarding) {
        DockerComposePort dockerComposePort = new DockerComposePort(null, portForwarding.getLocalPort(), portForwarding.getRemotePort());
        if (!dockerComposePorts.contains(dockerComposePort)) {
          dockerComposePorts.add(dockerComposePort);
        }
      }
    }
  }

  /**
   * Chooses the compose subcommand builder. UP and RUN receive the connection envs, and RUN also
   * publishes the ports and takes the no-pty flag. EXEC, and any other type through default,
   * ignores envs and ports here and takes only the no-pty flag.
   */
  private static @NotNull AbstractServiceCmd createServiceCmd(@NotNull DockerComposeServiceClient serviceClient,
                                                              @Nullable Map<String, String> envs,
                                                              @NotNull RubyDockerComposeCommandType commandType,
                                                              @NotNull List<DockerComposePort> ports,
                                                              boolean noPty) {
    switch (commandType) {
      case UP:
        return serviceClient.upServicesCmd().withEnvs(envs);
      case RUN:
        return ((ComposeServiceRunCmd)serviceClient.runServiceCmd()
          .withEnvs(envs))
          .withNoPty(noPty)
          .withPublishPorts(ports);
      case EXEC:
      default:
        return serviceClient.execServiceCmd().withNoPty(noPty);
    }
  }

  /**
   * Starts from the bindings derived from the container settings. Docker execution parameters can
   * add extra volumes, each bound from its remote root to its local root. Any other execution data
   * type adds nothing.
   */
  @NotNull
  private static VolumesBuilder getVolumesBuilder(@Nullable RubyRunnerExecutionData rubyRunnerExecutionData,
                                                  DockerContainerSettings containerSettings) throws RemoteSdkException {
    final VolumesBuilder volumesBinds = DockerProcessUtil.setupVolumesBinds(null, containerSettings);
    if (rubyRunnerExecutionData instanceof RubyDockerExecutionParameters) {
      RubyDockerExecutionParameters rubyDockerExecutionParameters = (RubyDockerExecutionParameters)rubyRunnerExecutionData;
      final PathMappingSettings mapping = rubyDockerExecutionParameters.getVolumes();
      if (mapping != null) {
        mapping.getPathMappings().forEach(it -> {
          volumesBinds.addBoundVolume(it.getRemoteRoot(), it.getLocalRoot());
        });
      }
    }
    return volumesBinds;
  }

  /**
   * Extracts the compose credentials by visiting the SDK's connection type. Only the compose case
   * fills the Ref. For any other connection type the Ref stays empty and an
   * IllegalArgumentException is thrown.
   */
  public static @NotNull DockerComposeCredentialsHolder getDockerComposeCredentialsHolder(@NotNull RubyRemoteSdkAdditionalData commonCredentials) {
    Ref<DockerComposeCredentialsHolder> result = Ref.create();
    commonCredentials.switchOnConnectionType(new DockerComposeCredentialsCase() {
      @Override
      public void process(DockerComposeCredentialsHolder credentials) {
        result.set(credentials);
      }
    });

    if (result.isNull()) {
      throw new IllegalArgumentException();
    }

    return result.get();
  }
}
