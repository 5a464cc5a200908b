/*
 * Handles interpreters taken straight from the system instead of from a version manager. One data
 * instance is built lazily and handed out for every SDK, whether it comes from legacy settings or
 * remote data. For remote data, a bare interpreter name is first resolved to a full path by
 * running "which" through the SDK's runner. Before a process starts, doPatchCommandLine calls
 * removeGemHomeAndGemPath on the parent environment. It then prepends the interpreter directory,
 * the gems bin directory and each gem root's sibling bin folder to PATH. It patches either the
 * whole inherited PATH or only the inherited part of a user-defined PATH.
 */
package org.jetbrains.plugins.ruby.version.management.system;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.PathMappingSettings;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.utils.OSUtil;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;

public class RubySystemVersionManagerHandler extends RubyVersionManagerHandler<RubySystemData> {
  /**
   * Built at most once on first use, so every call to createAdditionalData returns the same
   * RubySystemData bound to this handler.
   */
  private final AtomicNotNullLazyValue<RubySystemData> myDataProvider =
    AtomicNotNullLazyValue.createValue(() -> new RubySystemData(this));

  @Override
  @NotNull
  public String getId() {
    return "system";
  }

  @Override
  @NotNull
  public String getRemoteNameSuffix() {
    return "";
  }

  @Override
  @Nullable
  protected RubyVersionManagerSdkData doLoadLegacy(@NotNull Element element, @NotNull String homePath) {
    // The legacy element and home path are ignored; the shared instance is returned as is.
    return createAdditionalData();
  }

  @Override
  @NotNull
  public RubySystemData createAdditionalData() {
    return myDataProvider.getValue();
  }

  @Override
  @Nullable
  protected RubySystemData doCreateAdditionalData(@NotNull RubyRemoteSdkAdditionalData data) throws RemoteSdkException {
    RubySystemData rubySystemData = createAdditionalData();
    // Rewrites the interpreter path on the remote data in place; if a bare name cannot be resolved
    // it throws, and no data is returned.
    clarifyInterpreterPathIfNecessary(data);
    return rubySystemData;
  }

  @Override
  public void doPatchCommandLine(@NotNull RubyAbstractRunner rubyRunner,
                                 @NotNull GeneralCommandLine commandLine,
                                 @NotNull Map<String, String> parentEnvironment,
                                 @NotNull Map<String, String> customEnvVariables,
                                 @NotNull Sdk sdk,
                                 @NotNull PathMappingSettings pathMappings) {
    RubySdkAdditionalData sdkData = RubySdkUtil.getRubySdkAdditionalData(sdk);

    removeGemHomeAndGemPath(parentEnvironment, commandLine);

    RubySdkSystemAccessor sdkSystemAccessor = sdkData.getSdkSystemAccessor();
    StringBuilder pathBuilder = new StringBuilder();
    // The interpreter directory always comes first, followed by a separator.
    pathBuilder.append(RubySdkAdditionalData.getInterpreterDir(sdk)).append(sdkSystemAccessor.getPathSeparator());

    // Without a gems bin directory, the interpreter directory is used again, so it can appear
    // twice in the list.
    String gemsBinDir = sdkData.hasGemsBinDirectory() ? sdkData.getGemsBinDirectory() : RubySdkAdditionalData.getInterpreterDir(sdk);
    pathBuilder.append(rubyRunner.toSystemDependentName(gemsBinDir, pathMappings));

    Collection<String> gemRootUrlsForSDK = GemManager.getInstance().getGemRootUrlsForSDK(sdk);
    if (gemRootUrlsForSDK != null) {
      for (String gemRootUrl : gemRootUrlsForSDK) {
        VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();
        VirtualFile gemRoot = virtualFileManager.findFileByUrl(gemRootUrl);
        // The bin folder sought is a sibling of the gem root, e.g. root /x/gems gives /x/bin;
        // unresolved URLs, roots without a parent and parents without bin are skipped.
        VirtualFile rootGemFolder = gemRoot == null ? null : gemRoot.getParent();
        VirtualFile binFolder = rootGemFolder == null ? null : rootGemFolder.findChild("bin");
        if (binFolder != null) {
          pathBuilder.append(sdkSystemAccessor.getPathSeparator()).append(pathMappings.convertToRemote(binFolder.getPath()));
        }
      }
    }

    String pathVariable = OSUtil.getPathEnvVariableName(sdkSystemAccessor);
    String parentPathVariable = parentEnvironment.get(pathVariable);
    // Without a user-defined PATH, the built list is prepended to the inherited value and the
    // result is written back into parentEnvironment.
    if (!customEnvVariables.containsKey(pathVariable)) {
      if (pathBuilder.length() != 0){
        parentEnvironment.put(pathVariable,
                              rubyRunner.toSystemDependentName(OSUtil.prependToPathEnvVariable(
                                                                 parentPathVariable, pathBuilder.toString(), sdkSystemAccessor), pathMappings));
      }
    } else {
      // PATH is user-defined: patch only the part inherited from the parent environment
      Map<String, String> rubyRunnerParentEnv = rubyRunner.getParentEnv();
      // Without an inherited PATH (empty default) there is nothing to patch and the user's PATH is
      // kept as it is.
      String customPathEnvVariable = rubyRunnerParentEnv.getOrDefault(pathVariable, "");
      // Patches only when the inherited value occurs inside the current PATH, e.g. current
      // "/custom:/usr/bin" with inherited "/usr/bin" becomes "/custom:<sdk dirs>:/usr/bin".
      if (!customPathEnvVariable.isEmpty() && parentPathVariable.contains(customPathEnvVariable)) {
        String updatedCustomPathVariable = rubyRunner.toSystemDependentName(
          OSUtil.prependToPathEnvVariable(customPathEnvVariable, pathBuilder.toString(), sdkSystemAccessor), pathMappings);
        String pathVariableBeforeSdkFix = parentEnvironment.get(pathVariable);
        // String.replace rewrites every occurrence of the inherited part, not only the first.
        String finalPath = pathVariableBeforeSdkFix.replace(customPathEnvVariable, updatedCustomPathVariable);
        parentEnvironment.put(pathVariable, finalPath);
      }
    }
  }

  private static void clarifyInterpreterPathIfNecessary(@NotNull RubyRemoteSdkAdditionalData data) throws RemoteSdkException {
    String interpreterPath = data.getInterpreterPath();
    // A null parent means the path has no directory part, e.g. "ruby" rather than "/usr/bin/ruby";
    // only such names are resolved.
    if (new File(interpreterPath).getParent() == null) {
      String clarifiedPath = clarifyInterpreterPath(interpreterPath, data.getRunner(null));
      // Getting back the same string is treated as a failed lookup.
      if (interpreterPath.equals(clarifiedPath)) {
        throw new RemoteSdkException("Unable to detect full path for interpreter: " + interpreterPath);
      }
      data.setInterpreterPath(clarifiedPath);
    }
  }

  @NotNull
  private static String clarifyInterpreterPath(@NotNull String interpreterPath, @NotNull RubyRunner rubyRunner) throws RemoteSdkException {
    ProcessOutput result;
    try {
      // Runs "which" with the name on the SDK's runner and waits in the calling thread.
      result = rubyRunner.executeInSameThread(RubyRunnerExecutionContext.create("which", interpreterPath));
    }
    catch (ExecutionException e) {
      // Only the message of the execution failure is kept in the new exception.
      throw new RemoteSdkException(e.getMessage());
    }
    List<String> lines = result.getStdoutLines();
    if (!lines.isEmpty()) {
      // The first stdout line is taken as the full path; no output, or an empty requested name,
      // ends in the exception below.
      String fullPath = lines.get(0);
      if (!StringUtil.isEmpty(interpreterPath)) return fullPath;
    }
    throw new RemoteSdkException("Unable to detect full path for " + interpreterPath);
  }

  @NotNull
  public static RubySystemVersionManagerHandler getInstance() {
    // Searches the registered handlers for one of this class; requireNonNull throws
    // NullPointerException if none is found.
    return Objects.requireNonNull((RubySystemVersionManagerHandler)findHandler(h -> h instanceof RubySystemVersionManagerHandler));
  }
}
