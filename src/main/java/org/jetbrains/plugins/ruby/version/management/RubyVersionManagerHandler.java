/*
 * Picks and drives Ruby version-manager handlers that are registered under an extension point. The
 * static lookups try the handlers in registration order and keep the first non-null result.
 * Creating additional data and loading legacy settings both throw if no handler matches, so a
 * catch-all handler has to be registered last. Command-line patching gets the handler from the
 * SDK's version-manager data and passes the work to it. A flag stored as user data on the command
 * line records that GEM_HOME and GEM_PATH were removed; removeGemHomeAndGemPath sets it and
 * shouldRemoveGemHome reads it.
 */
package org.jetbrains.plugins.ruby.version.management;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.PathMappingSettings;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jdom.Element;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;

public abstract class RubyVersionManagerHandler<Data extends RubyVersionManagerSdkData<Data>> {
  private static final Logger LOG = Logger.getInstance(RubyVersionManagerHandler.class);
  private static final ExtensionPointName<RubyVersionManagerHandler> EP = ExtensionPointName.create("org.jetbrains.plugins.ruby.versionManagerHandler");
  @NotNull public abstract String getId();
  /**
   * Builds the suffix by putting a dash before the id, so an id of "x" gives "-x".
   */
  @NotNull public String getRemoteNameSuffix () {return "-" + getId();}
  @NotNull public abstract Data createAdditionalData();
  /**
   * Returning null means this handler does not accept the remote SDK, and the static
   * createAdditionalData then tries the next handler.
   */
  @Nullable protected abstract Data doCreateAdditionalData(@NotNull RubyRemoteSdkAdditionalData data) throws RemoteSdkException;
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "2018.3")
  @Nullable protected abstract RubyVersionManagerSdkData doLoadLegacy(@NotNull Element data, @NotNull String sdkHome);
  public abstract void doPatchCommandLine(@NotNull RubyAbstractRunner runner,
                                          @NotNull GeneralCommandLine commandLine,
                                          @NotNull Map<String, String> envParams,
                                          @NotNull Map<String, String> customEnvVariables,
                                          @NotNull Sdk sdk,
                                          @NotNull PathMappingSettings pathMappings)
    throws ExecutionException;

  @Contract(pure = true)
  public @NotNull String getAdjustedGemScriptPathForExecution(@NotNull String fullScriptPath) {
    // Shims-based handlers get only the file name, so "/a/b/bin/rake" becomes "rake". Every other
    // handler gets the full path unchanged.
    return ShimsBasedVersionManagerHandler.is(this) ? Paths.get(fullScriptPath).getFileName().toString() : fullScriptPath;
  }

  @NotNull
  public static RubyVersionManagerSdkData createAdditionalData(@NotNull RubyRemoteSdkAdditionalData remoteSdkAdditionalData) throws RemoteSdkException {
    // The order of getExtensions decides which handler wins, and the first non-null data is
    // returned at once.
    for (RubyVersionManagerHandler handler : EP.getExtensions()) {
      final RubyVersionManagerSdkData data = handler.doCreateAdditionalData(remoteSdkAdditionalData);
      if (data != null) {
        return data;
      }
    }
    // Reached only when every registered handler returned null for this remote SDK.
    throw new RuntimeException("RubySystemVersionManagerHandler should be registered as last and eat any path");
  }

  @Nullable
  public static RubyVersionManagerHandler findHandler(@NotNull Predicate<? super RubyVersionManagerHandler> predicate) {
    // Returns the first handler in registration order that matches the predicate, or null when
    // none matches.
    return Arrays.stream(EP.getExtensions())
      .filter(predicate)
      .findFirst()
      .orElse(null);
  }

  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "2018.3")
  @NotNull
  static RubyVersionManagerSdkData loadLegacy(@NotNull Element data, @NotNull String sdkHome) {
    // Uses the same first-non-null rule as createAdditionalData, so a handler that handles every
    // case must come last.
    return Stream.of(EP.getExtensions())
      .map(e -> e.doLoadLegacy(data, sdkHome))
      .filter(Objects::nonNull)
      .findFirst()
      .orElseThrow(() -> new RuntimeException("RubySystemVersionManagerHandler should be registered as last and work as fallback"));
  }

  public static void patchCommandLine(@NotNull RubyAbstractRunner rubyRunner,
                                      @NotNull GeneralCommandLine commandLine,
                                      @NotNull Map<String, String> envParams,
                                      @NotNull Map<String, String> customEnvVariables,
                                      @NotNull Sdk sdk,
                                      @NotNull PathMappingSettings pathMappings)
    throws ExecutionException {
    // The handler comes from the SDK's stored version-manager data, and there is none when the SDK
    // lacks that data.
    final RubyVersionManagerHandler handler = from(sdk);
    if (handler != null) {
      handler.doPatchCommandLine(rubyRunner, commandLine, envParams, customEnvVariables, sdk, pathMappings);
    } else {
      // A missing handler is logged as an error instead of thrown, and the command line and
      // environment are left as they were.
      LOG.error("Attempt to patch command-line with non-ruby SDK: " + sdk);
    }
  }

  /**
   * Returns true by default, and subclasses may override it to return false.
   */
  public boolean canRunArbitraryCommand() {
    return true;
  }

  @Contract(pure = true, value = "null -> null")
  @Nullable
  public static RubyVersionManagerHandler from(@Nullable Sdk sdk) {
    // A null SDK, or one without version-manager data, gives null, as the contract declares.
    final RubyVersionManagerSdkData versionManagerSdkAdditionalData = RubyVersionManagerSdkData.from(sdk);
    return versionManagerSdkAdditionalData == null ? null : versionManagerSdkAdditionalData.getHandler();
  }

  @Contract(pure = true)
  @NotNull
  public static RubyVersionManagerHandler notNullFrom(@NotNull Sdk sdk) {
    // Throws NullPointerException with a message naming the SDK when from returns null.
    return Objects.requireNonNull(from(sdk), () -> "Failed to extract from " + sdk);
  }

  public static void removeGemHomeAndGemPath(@NotNull Map<String, String> envParams,
                                             @NotNull GeneralCommandLine commandLine) {
    // Acts only when the experimental feature is enabled; otherwise the environment and the
    // command line stay untouched.
    if (Experiments.getInstance().isFeatureEnabled("ruby.force.gempath.removal")) {
      envParams.remove("GEM_PATH");
      envParams.remove("GEM_HOME");
      // Marks the command line so that shouldRemoveGemHome can later see that the gem variables
      // were removed.
      REMOVE_GEM_HOME_AND_PATH_KEY.set(commandLine, true);
    }
  }

  public static boolean shouldRemoveGemHome(@NotNull GeneralCommandLine commandLine) {
    // Tests only whether the key is present, so any stored Boolean, even false, counts as true.
    return REMOVE_GEM_HOME_AND_PATH_KEY.get(commandLine) != null;
  }

  /**
   * User-data key attached to a GeneralCommandLine; only removeGemHomeAndGemPath sets it.
   */
  private final static Key<Boolean> REMOVE_GEM_HOME_AND_PATH_KEY = Key.create("ruby.remove.gem.home");
}
