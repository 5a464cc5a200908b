/*
 * Shared logic for Ruby version-manager handlers: it recognises a version manager executable path,
 * asks that manager for its installed distributions, and picks one through a dialog or a forced
 * test value. It then resolves the chosen distribution's ruby executable by running "gem env"
 * through subclass-rewritten commands. When a command is run under such an SDK, doPatchCommandLine
 * rewrites it with patchCommands, first locating the manager through a shell lookup or a user
 * prompt if the SDK data lacks its path. Subclasses supply the executable name, the listing
 * command and the command rewriting, and the static ourRubyToChoose is shared with
 * runWithChoosingRuby.
 */
package org.jetbrains.plugins.ruby.version.management;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PathMappingSettings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.RubyGemsEnvironment;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;

public abstract class RubyVersionManagerHandlerBase<Data extends RubyVersionManagerSdkDataBase<Data>> extends RubyVersionManagerHandler<Data> {
  private static final Logger LOG = Logger.getInstance(RubyVersionManagerHandlerBase.class);

  /**
   * Forced distribution set only inside runWithChoosingRuby and null otherwise; chooseDistribution
   * reads it only in unit test mode, where it replaces the dialog.
   */
  private static String ourRubyToChoose = null;

  @Override
  @NotNull
  public String getId() {
    // The executable name doubles as the handler id, so handlers with equal executable names get
    // equal ids.
    return getVersionManagerExecutableName();
  }

  /**
   * Accepts a path only if its last element equals the executable name and its parent directory is
   * named "bin", both compared case-sensitively; for executable "foo", "/home/u/.foo/bin/foo"
   * matches but "/usr/local/foo" does not because the parent is "local".
   */
  protected boolean isMyPath(@NotNull String interpreterPath) {
    Path path = Paths.get(interpreterPath);
    if (!getVersionManagerExecutableName().equals(path.getFileName().toString())) {
      return false;
    }
    Path binPath = path.getParent();
    return binPath != null && "bin".equals(binPath.getFileName().toString());
  }

  @NotNull
  public abstract String getVersionManagerExecutableName();


  @Override
  @Nullable
  protected Data doCreateAdditionalData(@NotNull RubyRemoteSdkAdditionalData remoteSdkAdditionalData)
    throws RemoteSdkException {
    // Returns null when the path is not this manager's executable; otherwise the distribution is
    // chosen first, then the interpreter path in the remote data is overwritten from the manager
    // path to the distribution's ruby executable, and the original manager path is kept in
    // system-independent form.
    final String versionManagerPath = remoteSdkAdditionalData.getInterpreterPath();
    if (!isMyPath(versionManagerPath)) return null;
    RubyRunner runner = remoteSdkAdditionalData.getRunner(null);
    String distributionId = chooseDistribution(runner, versionManagerPath);
    remoteSdkAdditionalData.setInterpreterPath(computeInterpreterPath(runner, versionManagerPath, distributionId));
    return createAdditionalData().withDistributionId(distributionId)
                                .withVersionManagerPath(FileUtil.toSystemIndependentName(versionManagerPath));
  }

  @NotNull
  protected String chooseDistribution(@NotNull RubyRunner runner, @NotNull String versionManagerPath) throws RemoteSdkException {
    // An empty list is an error before any dialog is shown.
    List<String> rubies = getAvailableDistributions(runner, versionManagerPath);
    if (rubies.isEmpty()) {
      throw new RemoteSdkException(RBundle.message("version.manager.no.rubies.installed"));
    }
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      // Outside runWithChoosingRuby the forced value is null, so this throws unless the list
      // itself holds null.
      if (rubies.indexOf(ourRubyToChoose) < 0) {
        throw new RemoteSdkException("There is no such ruby in list. Enforced ruby: " + ourRubyToChoose + "; Available: " + rubies);
      }
      return ourRubyToChoose;
    }
    // Starts at -1 so a dialog that returns no selection is treated the same as a cancel; a Ref is
    // used because the lambda cannot assign a local.
    final Ref<Integer> selectedIndexRef = Ref.create(-1);
    // invokeAndWait blocks the calling thread until the user answers on the UI thread, with the
    // first distribution preselected.
    ApplicationManager.getApplication().invokeAndWait(() -> selectedIndexRef.set(Messages.showChooseDialog("",
                                                                                                           RBundle.message(
                                                                                                             "version.manager.select" +
                                                                                                             ".distribution"),
                                                                                                           ArrayUtilRt.toStringArray(
                                                                                                             rubies),
                                                                                                           rubies.get(0),
                                                                                                           null)));
    if (selectedIndexRef.get() == -1) {
      throw new RemoteSdkException(RBundle.message("version.manager.you.should.choose"));
    }
    return rubies.get(selectedIndexRef.get());
  }

  /**
   * Runs the subclass listing command synchronously with the default timeout; an
   * ExecutionException and a null output both become the same RemoteSdkException, and stdout lines
   * are passed through processAvailableDistributionsOutput.
   */
  @NotNull
  public List<String> getAvailableDistributions(@NotNull RubyRunner runner, @NotNull String versionManagerPath)
    throws RemoteSdkException {
    ProcessOutput processOutput;
    try {
      processOutput = runner.execute(RubyRunnerExecutionContext
                                       .create(getAvailableDistributionsCommands(runner, versionManagerPath))
                                       .inSameThread(RubyRunner.DEFAULT_EXECUTION_TIMEOUT,
                                                     RBundle.message(
                                                       "version.manager.fetching.distributions" +
                                                       ".list")));
    }
    catch (ExecutionException e) {
      throw new RemoteSdkException(RBundle.message("version.manager.error.fetching.distributions.list"), e);
    }
    if (processOutput == null) {
      throw new RemoteSdkException(RBundle.message("version.manager.error.fetching.distributions.list"));
    }
    return processAvailableDistributionsOutput(processOutput.getStdoutLines());
  }

  @NotNull
  protected abstract List<String> getAvailableDistributionsCommands(@NotNull RubyRunner runner, @NotNull String versionManagerPath);

  @NotNull
  protected List<String> processAvailableDistributionsOutput(@NotNull List<String> rawOutput) {
    return rawOutput;
  }

  @NotNull
  protected String computeInterpreterPath(@NotNull RubyRunner runner,
                                          @NotNull String versionManagerPath,
                                          @NotNull String distributionId)
    throws RemoteSdkException {
    // Asks the chosen distribution for "gem env" via patchCommands with no extra environment
    // variables and takes the ruby executable that RubyGemsEnvironment parses from stdout.
    String pathToExecutable;
    try {
      ProcessOutput rawEnvOutput = runner.execute(RubyRunnerExecutionContext
                                       .create(patchCommands(runner, versionManagerPath, distributionId,
                                                            Arrays.asList("gem", "env"), Collections.emptyMap()))
                                       .inSameThread(RubyRunner.DEFAULT_EXECUTION_TIMEOUT,
                                                     RBundle.message(
                                                       "version.manager.computing.interpreter.path")));
      pathToExecutable = rawEnvOutput == null ? null :
                         RubyGemsEnvironment.parse(rawEnvOutput.getStdout()).getRubyExecutable();
      // Null output and an empty parsed path are both failures; the exit code and both streams are
      // logged before throwing.
      if (StringUtil.isEmpty(pathToExecutable)) {
        LOG.warn("Error computing interpreter path for " + versionManagerPath + " and " + distributionId);
        if (rawEnvOutput == null) {
          LOG.warn("\tOutput is null.");
        }
        else {
          LOG.warn("\tExit code: " + rawEnvOutput.getExitCode());
          LOG.warn("\tStdout: " + rawEnvOutput.getStdout());
          LOG.warn("\tStderr: " + rawEnvOutput.getStderr());
        }
        // This RemoteSdkException is not an ExecutionException, so the catch below lets it
        // propagate unchanged.
        throw new RemoteSdkException(
          RBundle.message("version.manager.unable.to.find.executable", distributionId));
      }
    }
    catch (ExecutionException e) {
      throw new RemoteSdkException(
        RBundle.message("version.manager.unable.to.get.environment", distributionId, e.getMessage()), e);
    }
    return pathToExecutable;
  }

  @Override
  public void doPatchCommandLine(@NotNull RubyAbstractRunner rubyRunner,
                               @NotNull GeneralCommandLine commandLine,
                               @NotNull Map<String, String> envParams,
                               @NotNull Map<String, String> customEnvVariables,
                               @NotNull Sdk sdk,
                               @NotNull PathMappingSettings pathMappings) throws ExecutionException {

    // If the stored data lacks a manager path, it is resolved before patchCommands reads it below.
    final RubyVersionManagerSdkDataBase versionManagerSdkData = RubyVersionManagerSdkDataBase.notNullFrom(sdk);
    if (!versionManagerSdkData.hasVersionManagerPath()) {
      clarifyVersionManagerPath(sdk);
    }
    List<String> newCommands = patchCommands(rubyRunner,
                                             versionManagerSdkData.getVersionManagerPath(),
                                             versionManagerSdkData.getDistributionId(),
                                             commandLine.getCommandLineList(null), envParams);
    // patchCommands must return a modifiable, non-empty list whose first element is the program,
    // since remove(0) is used; an unmodifiable list such as one from Arrays.asList would throw
    // here.
    commandLine.setExePath(newCommands.remove(0));
    // All original parameters are cleared because the patched list already contains the original
    // command line.
    commandLine.getParametersList().clearAll();
    commandLine.withParameters(newCommands);
    removeGemHomeAndGemPath(envParams, commandLine);
  }

  /**
   * Must return the full command to run under the given distribution with the program first; it
   * also wraps "gem env" in computeInterpreterPath, there with an empty environment map.
   */
  @NotNull
  protected abstract List<String> patchCommands(@NotNull RubyRunner runner,
                                       @NotNull String versionManagerPath,
                                       @NotNull String distributionId,
                                       @NotNull List<String> commands,
                                       @NotNull Map<String, String> envVariables);

  @NotNull
  public Data createAdditionalData(@NotNull RubySdkInfo sdkInfo) {
    // The distribution id is the last element of the interpreter home, so a home ending in
    // "rubies/ruby-3.2.2" yields "ruby-3.2.2".
    return createAdditionalData().withVersionManagerPath(sdkInfo.getPathToVersionManager())
                                 .withDistributionId(sdkInfo.getInterpreterHome().getName());
  }

  @NotNull
  protected List<String> getAdditionalPathsToSearch() {
    return Collections.emptyList();
  }


  /**
   * Locates the manager on the SDK's host with a shell "which", falling back to asking the user,
   * and stores the result in the SDK data.
   */
  protected void clarifyVersionManagerPath(@NotNull Sdk sdk) throws ExecutionException {
    LOG.info("Clarifying version manager path for " + sdk);
    final RubyRunner rubyRunner = RubyRunner.notNullFrom(sdk);
    final String versionManagerExecutableName = getVersionManagerExecutableName();
    final String capitalizedName = StringUtil.toUpperCase(versionManagerExecutableName);
    ProcessOutput output = null;
    ExecutionModes.SameThreadMode executionMode = new ExecutionModes.SameThreadMode(false,
                                                      RBundle.message("version.manager.detection.path",
                                                                      versionManagerExecutableName),
                                                      RubyRunner.DEFAULT_EXECUTION_TIMEOUT);
    executionMode.addProcessListener(RubyRunner.CLOSE_INPUT_ADAPTER);

    // Extra paths come first, then $PATH; with one extra path "/opt/x/bin" the shell command is
    // "PATH=/opt/x/bin:$PATH \which name", where the backslash keeps a shell alias named which
    // from being used.
    List<String> allPaths = new ArrayList<>(getAdditionalPathsToSearch());
    allPaths.add("$PATH");
    try {
      output = rubyRunner.execute(RubyRunnerExecutionContext.create(rubyRunner.wrapWithShell(true, false,
                                                                                             "PATH=" + StringUtil.join(allPaths, ":") +
                                                                                             " \\which " + versionManagerExecutableName))
                                    .withExecutionMode(executionMode)
                                    .withPty(true));
    }
    catch (ExecutionException e) {
      // A failed run is only logged so the user prompt below can still supply the path.
      LOG.warn("Error looking for version manager executable: executableName: [" +
               versionManagerExecutableName + "]; paths: [" + allPaths + "]; runner: [" + rubyRunner + "]", e);
    }
    // Null output, a non-zero exit code or empty stdout all lead to the prompt.
    if (output == null ||
        output.getExitCode() != 0 ||
        output.getStdoutLines().isEmpty()) {
      Ref<String> userPathRef = Ref.create();
      ApplicationManager.getApplication().invokeAndWait(() -> userPathRef.set(
        Messages.showInputDialog(
          RBundle.message("version.manager.detection.dialog.message", versionManagerExecutableName, sdk.toString()),
          RBundle.message("version.manager.detection.dialog.title", capitalizedName),
          Messages.getQuestionIcon())));
      // A null result from a cancelled dialog and an empty entry both abort.
      if (!StringUtil.isNotEmpty(userPathRef.get())) {
        throw new ExecutionException(RBundle.message("version.manager.detection.not.found", capitalizedName));
      }
      RubyVersionManagerSdkDataBase.notNullFrom(sdk).withVersionManagerPath(userPathRef.get());
    }
    else {
      // Only the first line of the lookup output is used, and a user-entered path is stored as
      // typed without further checks.
      RubyVersionManagerSdkDataBase.notNullFrom(sdk).withVersionManagerPath(output.getStdoutLines().get(0));
    }
  }

  @Contract(pure = true)
  @NotNull
  protected static String getVersionFromInterpreterPath(@NotNull String interpreterPath) {
    // Returns the name of the interpreter's grandparent directory, so "/x/versions/2.7.1/bin/ruby"
    // gives "2.7.1"; the parent is not required to be "bin".
    Path path = Paths.get(interpreterPath);
    Path binPath = path.getParent();
    Path distributionPath = binPath == null ? null : binPath.getParent();
    // Paths with fewer than two parent levels, such as "ruby" or "bin/ruby", throw
    // InvalidDataException.
    if (distributionPath == null) {
      throw new InvalidDataException("Invalid interpreter path: " + interpreterPath);
    }
    return distributionPath.getFileName().toString();
  }

  public static void runWithChoosingRuby(@NotNull String rubyToChoose, @NotNull Runnable runnable) {
    // The forced choice holds only while the runnable runs; the finally block resets it to null
    // even if the runnable throws, and a nested call restores null rather than the outer value.
    ourRubyToChoose = rubyToChoose;
    try {
      runnable.run();
    }
    finally {
      ourRubyToChoose = null;
    }
  }

}
