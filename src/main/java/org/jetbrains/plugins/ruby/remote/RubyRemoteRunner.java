/*
 * Runs Ruby commands for an SDK that lives on a remote host, over SSH. Command lines built from an
 * execution context get their paths translated through mappings merged from the caller's mappings,
 * the project's per-server mappings, provider suggestions, helper mappings and the SDK's own
 * mappings. Process handlers wrap an SSH exec process opened with credentials fetched on first use
 * and then cached, and the connection is checked before each start. Free remote ports are found by
 * running a short Ruby script with the SDK interpreter under a modal progress and parsing one port
 * per output line.
 */
package org.jetbrains.plugins.ruby.remote;

import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.remote.PathMappingProvider;
import com.intellij.remote.RemoteMappingsManager;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.DialogSshSudoPasswordStringProvider;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.SshTransportException;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.ProjectAwareRubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;

public class RubyRemoteRunner extends RubyAbstractRunner implements ProjectAwareRubyRunner {
  /**
   * Combined with the SDK id to look up this SDK's per-server mappings in RemoteMappingsManager.
   */
  public static final String RUBY_PREFIX = "ruby";

  private static final Logger LOG = Logger.getInstance(RubyRemoteRunner.class);

  // Opens the given number of servers on ephemeral ports and prints each assigned port on its own line
  private static final String FIND_AVAILABLE_PORTS_SCRIPT =
    "require 'socket'; " +
    "puts (1..%d).map{|i| TCPServer.open('127.0.0.1', 0)}.map{|server| port = server.addr[1]; server.close; port}";

  @NotNull
  protected final RubyRemoteSdkAdditionalData myData;

  @Nullable
  protected Project myProject;

  /**
   * Null until getSdkCredentials first succeeds, then reused; volatile so a value stored by one
   * thread is seen by others.
   */
  private volatile RemoteSdkCredentials mySdkCredentials;

  protected RubyRemoteRunner(@NotNull RubyRemoteSdkAdditionalData data,
                             @Nullable Module module) {
    super(module, data.getSdkSystemAccessor());
    myData = data;
    // The project may be null; setProject can replace it later.
    myProject = RModuleUtil.getInstance().getProject(module);
  }

  @NotNull
  private SshExecProcess createProcess(@NotNull final RubyCommandLine commandLine) throws ExecutionException, InterruptedException {
    // getSdkCredentials must run before the builder below, because the sudo password provider
    // reads mySdkCredentials directly and that field is only filled in by this call.
    final ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(getSdkCredentials(), myProject);
    RemoteSdkSessionUtil.checkConnection(connectionBuilder, myProject);

    return RemoteCredentialsUtil.processBuilder(connectionBuilder, commandLine).
      withSudo(commandLine.isAskForSudo(), new DialogSshSudoPasswordStringProvider(mySdkCredentials)).
      withAllocatePty(commandLine.isAllocatePty()).
      start(60);
  }

  @Override
  @NotNull
  public RubyCommandLine createCommandLine(@NotNull final RubyRunnerExecutionContext context) {
    // Commands are patched first, then the context's own mappings are extended with the defaults,
    // so the base class converts paths with the full set.
    return super.createCommandLine(
      patchCommands(context).withPathMappings(addDefaultMappings(context.getPathMappings()))
    );
  }

  @NotNull
  @Override
  public Map<String, String> getParentEnv() {
    // An empty map, so no local environment variables are handed on as the parent environment.
    return Collections.emptyMap();
  }

  @NotNull
  protected RubyRunnerExecutionContext patchCommands(@NotNull final RubyRunnerExecutionContext context) {
    // Hook for subclasses; the default returns the context unchanged.
    return context;
  }

  @Nullable
  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public void setProject(@Nullable Project project) {
    myProject = project;
  }

  @NotNull
  @Override
  public String toSystemDependentName(@NotNull final String path, @NotNull final PathMappingSettings pathMappings) {
    // Paths go through the mappings, not local separator rules: a local path under a mapped root
    // becomes the matching remote path.
    return pathMappings.convertToRemote(path);
  }

  @NotNull
  @Override
  protected int[] findAvailableRemotePorts(@NotNull final int[] localPorts) throws ExecutionException {
    final ProcessOutput output = ProgressManager.getInstance().runProcessWithProgressSynchronously(
      (ThrowableComputable<ProcessOutput, ExecutionException>)
        () -> executeInSameThread(RubyRunnerExecutionContext.create(myData.getInterpreterPath(), "-e",
                                                                    String.format(FIND_AVAILABLE_PORTS_SCRIPT, localPorts.length))),
      RBundle.message("remote.find.available.ports.title"), false, myProject
    );

    // A nonzero exit, for example when the interpreter fails, is reported with the remote stderr.
    if (output.getExitCode() != 0) {
      throw new ExecutionException("unable to find available remote ports: " + output.getStderr());
    }

    List<Integer> remotePorts = Lists.newArrayList();
    for (final String line : output.getStdoutLines()) {
      // Every line must be an integer; a blank or non-numeric line makes parseInt throw
      // NumberFormatException.
      remotePorts.add(Integer.parseInt(line.trim()));
    }
    // A count mismatch goes to the log's assertion check with the whole stdout; the parsed ports
    // are still copied and returned below.
    LOG.assertTrue(remotePorts.size() == localPorts.length, "Unexpected output: " + output.getStdout());
    final int[] ports = new int[remotePorts.size()];
    for (int i = 0; i < remotePorts.size(); i++) {
      ports[i] = remotePorts.get(i);
    }
    return ports;
  }

  @NotNull
  @Override
  protected ProcessHandler createProcessHandlerInner(@NotNull final RubyCommandLine commandLine,
                                                     @Nullable final String runnerId) throws ExecutionException {
    try {
      return new RubyRemoteProcessHandler(createProcess(commandLine), commandLine.getCommandLineString());
    }
    catch (InterruptedException | SshTransportException e) {
      throw new ExecutionException(e);
    }
  }

  @NotNull
  @Override
  protected ProcessHandler createConsoleProcessHandlerInner(@NotNull final RubyCommandLine commandLine) throws ExecutionException {
    try {
      // Console variant, with the same connection steps and error wrapping as
      // createProcessHandlerInner.
      return new RubyConsoleRemoteProcessHandler(createProcess(commandLine), commandLine.getCommandLineString());
    }
    catch (InterruptedException | SshTransportException e) {
      throw new ExecutionException(e);
    }
  }

  @Override
  @NotNull
  public PathMappingSettings addDefaultMappings(@Nullable final PathMappingSettings pathMappings) {
    // Merge order is default remote mappings, then helper mappings, then the SDK's own mappings.
    PathMappingSettings result = addDefaultRemoteMappings(pathMappings, myProject, myData);
    result.addAll(RubySshRemoteTransfer.getHelpersMappings(myData));
    result.addAll(myData.getPathMappings());
    return result;
  }

  public static PathMappingSettings addDefaultRemoteMappings(@Nullable final PathMappingSettings pathMappings,
                                                             @Nullable final Project project,
                                                             @NotNull final RubyRemoteSdkAdditionalData rubyRemoteSdkAdditionalData) {
    // The additions below go into a new settings object, so the caller's settings are not changed.
    PathMappingSettings result = cloneMappings(pathMappings);

    // A null or disposed project gets only the copied mappings; no project services are queried.
    if (project != null && !project.isDisposed()) {
      final RemoteMappingsManager.Mappings mappings =
        RemoteMappingsManager.getInstance(project).getForServer(RUBY_PREFIX, rubyRemoteSdkAdditionalData.getSdkId());

      if (mappings != null) {
        result.addAll(mappings.getSettings());
      }

      // Each provider suited to this SDK data adds the mappings it suggests for the project.
      for (PathMappingProvider provider : PathMappingProvider.getSuitableMappingProviders(rubyRemoteSdkAdditionalData)) {
        final PathMappingSettings suggestedSettings = provider.getPathMappingSettings(project, rubyRemoteSdkAdditionalData);
        result.addAll(suggestedSettings);
      }
    }
    return result;
  }

  @NotNull
  private RemoteSdkCredentials getSdkCredentials() throws InterruptedException, ExecutionException {
    // Fetched on first use and reused for every later process this runner creates.
    if (mySdkCredentials == null) {
      mySdkCredentials = myData.getRemoteSdkCredentials(false);
    }
    return mySdkCredentials;
  }

  @NotNull
  public static RubyRemoteRunner getRunner(@NotNull RubyRemoteSdkAdditionalData data, @Nullable Module module) {
    return new RubyRemoteRunner(data, module);
  }

  @NotNull
  private static PathMappingSettings cloneMappings(@Nullable PathMappingSettings mappings) {
    PathMappingSettings mappingSettings = new PathMappingSettings();
    if (mappings != null) {
      // A null input gives an empty settings object rather than null.
      for (final PathMappingSettings.PathMapping mapping : mappings.getPathMappings()) {
        mappingSettings.add(mapping);
      }
    }
    return mappingSettings;
  }

  @NotNull
  @Override
  protected String getLinuxShellCommand() {
    return "bash";
  }
}
