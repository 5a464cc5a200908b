/*
 * Adjusts Run Anything commands for Ruby projects and returns the same command-line object it
 * received, mutated in place. customizeCommandLine first lets the version manager of the context
 * module's Ruby SDK patch the command, then folds the result into one string run by the user's
 * shell (cmd /c on Windows) and sets the working directory. Version-manager patching is skipped
 * for remote SDKs unless an experiment is enabled, for SDKs without a handler, and for shim-based
 * managers lacking a shim for the executable. customizeDataContext exposes the module's SDK under
 * the gems SDK key.
 */
package org.jetbrains.plugins.ruby.ruby.actions.commands;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.util.ExecUtil;
import com.intellij.ide.actions.runAnything.commands.RunAnythingCommandCustomizer;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemsDataKeys;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.utils.OSUtil;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.ShimsBasedVersionManagerHandler;

public final class RubyRunAnythingCommandCustomizer extends RunAnythingCommandCustomizer {

  private static final Logger LOG = Logger.getInstance(RubyRunAnythingCommandCustomizer.class);

  @NotNull
  @Override
  public GeneralCommandLine customizeCommandLine(@NotNull VirtualFile workDirectory,
                                                 @NotNull DataContext dataContext,
                                                 @NotNull GeneralCommandLine commandLine) {
    // Version-manager patching must run first, because the shell step below collapses the exe and
    // arguments into a single command string.
    GeneralCommandLine customized = customizeWithVersionManagers(
      commandLine, LangDataKeys.MODULE.getData(dataContext)
    );

    return patchOrWrapWithLoginShell(customized).withWorkDirectory(workDirectory.getPath());
  }

  @NotNull
  private static GeneralCommandLine patchOrWrapWithLoginShell(@NotNull GeneralCommandLine commandLine) {
    // Copied into a mutable list because the command is appended and the shell path removed from
    // it below.
    List<String> shellCommands = new ArrayList<>(getShellCommand());
    // Without a usable shell (outside Windows, SHELL unset or not executable) the command keeps
    // its own exe and arguments.
    if (shellCommands.isEmpty()) return commandLine;

    List<String> commandLineList = new ArrayList<>(commandLine.getCommandLineList(null));
    // Example: [/bin/sh, -c, "echo hi"] becomes ["echo hi"], so the new shell does not wrap an
    // existing one; any three-element list whose first element ends in "sh" with -c second
    // qualifies, such as bash or zsh.
    if (commandLineList.size() == 3 &&
        "-c".equals(commandLineList.get(1)) &&
        StringUtil.notNullize(commandLineList.get(0)).endsWith("sh")) {
      // remove `sh -c` part

      commandLineList.remove(0);
      commandLineList.remove(0);
    }

    // A single remaining element, such as the script taken from sh -c, is used verbatim; several
    // elements are joined into one string by getCommandLineString.
    String command = commandLineList.size() > 1 ?
      new GeneralCommandLine(commandLineList).getCommandLineString() :
      commandLineList.remove(0);

    Map<String, String> environment = commandLine.getEnvironment();
    String pathEnvVariableName = ObjectUtils.notNull(OSUtil.getPathEnvVariableName(), "PATH");
    String acquiredPathEnv = environment.get(pathEnvVariableName);

    if (StringUtil.isNotEmpty(acquiredPathEnv)) {
      // On Windows the command's PATH is prepended to the IDE's own PATH in the environment; if
      // the IDE's PATH is empty the command's value is kept as is.
      if (SystemInfo.isWindows) {
        String currentEnvPath = EnvironmentUtil.getValue(pathEnvVariableName);

        if (StringUtil.isNotEmpty(currentEnvPath)) {
          environment.put(pathEnvVariableName, acquiredPathEnv + ";" + currentEnvPath);
        }
      } else {
        // Elsewhere PATH moves into the command and out of the environment, so it is set after the
        // shell starts; e.g. PATH=/rubies/bin gives "export PATH=/rubies/bin:$PATH && ruby -v".
        command = "export PATH=" + acquiredPathEnv + ":$PATH && " + command;
        environment.remove(pathEnvVariableName);
      }
    }

    if (!SystemInfo.isWindows && RubyVersionManagerHandler.shouldRemoveGemHome(commandLine)) {
      // Added after the PATH export, so the final order is "unset GEM_HOME && unset GEM_PATH &&
      // export PATH=... && command".
      command = "unset GEM_HOME && unset GEM_PATH && " + command;
    }

    // Example: [/bin/zsh, --login, -c] plus the command gives exe /bin/zsh and parameters
    // [--login, -c, command]; clearAll drops the original arguments, which now live inside the
    // command string.
    shellCommands.add(command);
    commandLine.setExePath(shellCommands.remove(0));

    ParametersList parametersList = commandLine.getParametersList();
    parametersList.clearAll();
    parametersList.addAll(shellCommands);

    return commandLine;
  }

  @NotNull
  private static GeneralCommandLine customizeWithVersionManagers(@NotNull GeneralCommandLine commandLine, @Nullable Module module) {
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

    // Remote SDKs (SSH, Docker etc.) are customized only when the experimental feature is enabled
    if (!Experiments.getInstance().isFeatureEnabled("ruby.run.anything.remote.sdk.enabled")) {
      RubyRemoteInterpreterManager remoteManager = RubyRemoteInterpreterManager.getInstance();
      // Remote SDKs get the command unpatched unless the experiment above is enabled.
      if (remoteManager.isRemoteSdk(sdk)) {
        return commandLine;
      }
    }

    RubyVersionManagerHandler versionManagerHandler = RubyVersionManagerHandler.from(sdk);
    if (versionManagerHandler == null) {
      return commandLine;
    }

    // Handlers able to run arbitrary commands patch directly; shim-based ones patch only when the
    // shims directory holds a file named like the executable.
    if (versionManagerHandler.canRunArbitraryCommand()) {
      return doPatchWithVersionManager(sdk, commandLine);
    } else if (versionManagerHandler instanceof ShimsBasedVersionManagerHandler) {
      ShimsBasedVersionManagerHandler handler = (ShimsBasedVersionManagerHandler)versionManagerHandler;
      Path shimsPath = handler.computeShimsPath(sdk);

      String fullExePath = commandLine.getExePath();
      // E.g. /usr/local/bin/rake gives rake; the bare name then replaces the full path, so the
      // executable is looked up by name instead of at its original location.
      String shimCommand = Paths.get(fullExePath).getFileName().toString();
      if (!Files.exists(shimsPath.resolve(shimCommand))) {
        return commandLine;
      }

      commandLine.setExePath(shimCommand);
      return doPatchWithVersionManager(sdk, commandLine);
    } else {
      return commandLine;
    }
  }

  @NotNull
  private static GeneralCommandLine doPatchWithVersionManager(@NotNull Sdk sdk, @NotNull GeneralCommandLine commandLine) {
    RubyAbstractRunner rubyRunner = (RubyAbstractRunner)RubyRunner.notNullFrom(sdk);

    try {
      // Patches the command's own environment in place with no extra variables; a failure is only
      // logged, and the partly or un-patched command is still returned.
      RubyVersionManagerHandler.notNullFrom(sdk).doPatchCommandLine(
        rubyRunner, commandLine, commandLine.getEnvironment(), Collections.emptyMap(), sdk, rubyRunner.addDefaultMappings(null)
      );
    } catch (ExecutionException e) {
      LOG.warn("Error patching command line for " + sdk, e);
    }

    return commandLine;
  }

  @NotNull
  @Override
  public DataContext customizeDataContext(@NotNull DataContext dataContext) {
    Module module = LangDataKeys.MODULE.getData(dataContext);
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    Map<String, Object> dataMap = new HashMap<>();

    if (sdk != null) {
      dataMap.put(GemsDataKeys.SDK.getName(), sdk);
    }

    // The new map is layered over the original context; with no SDK nothing is added and lookups
    // fall through to the original.
    return SimpleDataContext.getSimpleContext(dataMap, dataContext);
  }

  @NotNull
  private static List<String> getShellCommand() {
    if (SystemInfo.isWindows) {
      // On Windows the cmd-style shell with /c is always used, regardless of SHELL.
      return ContainerUtil.immutableList(ExecUtil.getWindowsShellName(), "/c");
    }

    String shell = EnvironmentUtil.getValue("SHELL");
    if (shell != null && new File(shell).canExecute()) {
      List<String> result = ContainerUtil.newArrayList(shell);

      // The registry flag defaults to false, so --login is added only when it is switched on
      // explicitly.
      if (Registry.is("run.anything.bash.login.mode", false)) {
        // Runs the shell as a login shell, so `PATH` customized in login dotfiles is picked up;
        // csh and tcsh are skipped.
        if (!shell.endsWith("/tcsh") && !shell.endsWith("/csh")) {
          result.add("--login");
        }
      }

      result.add("-c");
      return result;
    }

    return ContainerUtil.emptyList();
  }
}
