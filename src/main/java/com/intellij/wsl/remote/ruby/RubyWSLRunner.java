/*
 * Runs Ruby SDK commands inside a WSL distribution by reusing the local runner's process creation
 * and rewriting each command line first. getRunner resolves the distribution from the SDK
 * credentials. Both process-handler factories then pass the command line through patchCommandLine,
 * which hands the working directory to the distribution, extends PATH and maps other environment
 * values to Linux paths using addDefaultMappings and the distribution's path translation. The
 * distribution then wraps the handler that results. The project can be replaced after construction
 * and is read on every patch, while the distribution environment is fetched lazily on the first
 * getParentEnv call.
 */
package com.intellij.wsl.remote.ruby;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WSLUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.wsl.WSLCredentialsHolder;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteRunner;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.remote.RubySshRemoteTransfer;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.ProjectAwareRubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyLocalRunner;

public class RubyWSLRunner extends RubyLocalRunner implements ProjectAwareRubyRunner {
  private static final Logger LOG = Logger.getInstance(RubyWSLRunner.class);
  @Nullable private Project myProject;

  @NotNull private final WSLDistribution myDistribution;
  /**
   * Computed on the first getValue and reused afterwards, so the distribution environment is
   * queried at most once per runner.
   */
  @NotNull private final AtomicNotNullLazyValue<Map<String, String>> myParentEnvProvider;
  @NotNull private final RubyRemoteSdkAdditionalData myData;

  @NotNull
  public static RubyWSLRunner getRunner(@NotNull RubyRemoteSdkAdditionalData data, @Nullable Module module) {
    try {
      WSLCredentialsHolder credentialsHolder = WSLCredentialsHolder.get(data);
      String distributionId = credentialsHolder.getDistributionId();
      WSLDistribution wslDistribution = WSLUtil.getDistributionById(distributionId);
      if (wslDistribution == null) {
        throw new IllegalArgumentException("Cannot find WSL distribution by id: " + distributionId);
      }
      return new RubyWSLRunner(data, module, wslDistribution);
    }
    catch (ConfigurationException e) {
      throw new IllegalArgumentException(e);
    }
  }

  protected RubyWSLRunner(@NotNull RubyRemoteSdkAdditionalData data, @Nullable Module module, @NotNull WSLDistribution distribution) {
    super(module, data.getSdkSystemAccessor());
    myData = data;
    myProject = RModuleUtil.getInstance().getProject(module);
    myDistribution = distribution;
    myParentEnvProvider = AtomicNotNullLazyValue.createValue(() -> myDistribution.getEnvironment());
  }

  @NotNull
  @Override
  protected ProcessHandler createConsoleProcessHandlerInner(@NotNull RubyCommandLine commandLine) throws ExecutionException {
    commandLine = patchCommandLine(commandLine);
    // The local runner builds the handler from the already patched line with blocking read turned
    // on, and the distribution then patches that handler using the same patched line.
    return myDistribution.patchProcessHandler(commandLine, super.createConsoleProcessHandlerInner(commandLine.withBlockingRead(true)));
  }

  @NotNull
  @Override
  protected ProcessHandler createProcessHandlerInner(@NotNull RubyCommandLine commandLine, @Nullable String runnerId) throws ExecutionException {
    commandLine = patchCommandLine(commandLine);
    return myDistribution.patchProcessHandler(commandLine,
                                                                super.createProcessHandlerInner(commandLine.withBlockingRead(true), runnerId));
  }


  @NotNull
  private RubyCommandLine patchCommandLine(@NotNull RubyCommandLine commandLine) {
    File workDirectory = commandLine.getWorkDirectory();
    String remoteWorkingDir = null;
    // The Windows-side working directory is cleared from the command line and passed to the
    // distribution separately in forward-slash form, so C:\proj becomes C:/proj.
    if (workDirectory != null) {
      remoteWorkingDir = FileUtil.toSystemIndependentName(workDirectory.getPath());
      commandLine.setWorkDirectory((File)null);
    }

    Map<String, String> additionalEnvs = commandLine.getEnvironment();
    // Removed before mapping, so this variable is neither translated nor kept in the command
    // line's environment.
    additionalEnvs.remove("SPRING_TMP_PATH");

    // Mappings are rebuilt on every patch, so they always reflect the current project and SDK
    // data.
    PathMappingSettings mappingSettings = addDefaultMappings(null);

    for (Map.Entry<String, String> entry : additionalEnvs.entrySet()) {
      String currentValue = entry.getValue();
      String newValue;
      if ("PATH".equals(entry.getKey())) {
        // PATH is not path-mapped but prefixed, so /opt/bin becomes $PATH:/opt/bin and the given
        // entries follow the distribution's own PATH once it is expanded.
        newValue = "$PATH:" + entry.getValue();
      }
      else {
        newValue = mapEnvValue(mappingSettings, currentValue);
      }
      entry.setValue(newValue);
    }
    // The sudo request is captured and cleared on the line itself, so only the distribution's
    // patching acts on it.
    boolean askForSudo = commandLine.isAskForSudo();
    commandLine.setAskForSudo(false);
    // A pty run with no parent environment is switched to the CONSOLE type before the distribution
    // patches it.
    if (commandLine.isAllocatePty() && commandLine.getParentEnvironmentType() == GeneralCommandLine.ParentEnvironmentType.NONE) {
      commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
    }
    return myDistribution.patchCommandLine(commandLine, myProject, remoteWorkingDir, askForSudo);
  }

  @NotNull
  private String mapEnvValue(@NotNull PathMappingSettings mappingSettings, @NotNull String currentValue) {
    // Configured mappings take priority; the distribution's own translation is tried only when no
    // mapping changed the value, and a null translation keeps the original string.
    String newValue = mappingSettings.convertToRemote(currentValue);
    if (StringUtil.equals(currentValue, newValue)) {
      String wslPath = myDistribution.getWslPath(currentValue);
      if (wslPath != null) {
        return wslPath;
      }
    }
    return newValue;
  }

  @Override
  @NotNull
  public ProcessHandler applyLastPatchTo(@NotNull ProcessHandler processHandler) {
    return WSLUtil.addInputCloseListener(processHandler);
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
  public PathMappingSettings addDefaultMappings(@Nullable PathMappingSettings pathMappings) {
    // Mappings are layered in a fixed order: default remote mappings first, then each helper path
    // mapped to its WSL location, then the SDK's own mappings last. Helpers that cannot be
    // translated are only logged and stay unmapped.
    PathMappingSettings newMappingSettings = RubyRemoteRunner.addDefaultRemoteMappings(pathMappings, myProject, myData);
    for (String helperPath : RubySshRemoteTransfer.getHelpersPaths()) {
      String wslPath = myDistribution.getWslPath(helperPath);
      if (wslPath != null) {
        newMappingSettings.addMapping(helperPath, wslPath);
      }
      else {
        LOG.warn("Unable to map path: " + helperPath);
      }
    }
    newMappingSettings.addAll(myData.getPathMappings());
    return newMappingSettings;
  }

  @NotNull
  @Override
  public String toSystemDependentName(@NotNull String path, @NotNull PathMappingSettings pathMappings) {
    // Unlike mapEnvValue, this uses only the given mappings and has no fallback to the
    // distribution's path translation.
    return pathMappings.convertToRemote(path);
  }

  @NotNull
  @Override
  public Map<String, String> getParentEnv() {
    return myParentEnvProvider.getValue();
  }

  @NotNull
  @Override
  protected String getLinuxShellCommand() {
    // Shell name the local runner uses for Linux commands; bash is assumed to exist in the
    // distribution.
    return "bash";
  }
}
