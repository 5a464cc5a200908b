/*
 * Extension point through which each version-manager integration reports which SDKs it manages and
 * rescans them. The static helpers work over every registered refresher. refreshAll first removes
 * invalid SDKs on the calling thread. It then runs a cancellable progress task that calls
 * initializeIfNecessary before refreshSDKs on each refresher in turn.
 */
package org.jetbrains.plugins.ruby.version.management;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public interface SdkRefresher {

  ExtensionPointName<SdkRefresher> EP_NAME = new ExtensionPointName<>("org.jetbrains.plugins.ruby.rubySdkRefresher");

  @Contract("null -> false")
  boolean isManagedSdk(@Nullable Sdk sdk);

  void refreshSDKs();

  void refreshAsynchronously();

  @Nullable
  String suggestSdkName(@NotNull String currentName, @NotNull String sdkHomePath, @NotNull RubyVersionManagerSdkData versionManagerSdkData);

  void initializeIfNecessary();

  default void onProjectOpened(@NotNull final Project project) {

  }

  @Contract(pure = true)
  @Nullable
  RubyVersionManagerHandlerBase getVersionManagerHandler();

  static void refreshAll() {
    ProjectSdkRefresher.removeInvalidSdks();

    ProgressManager.getInstance().runProcessWithProgressSynchronously(
      (Runnable)() -> forEach(it -> {
        // Initialization comes before each refresher's scan, and the null argument below means the
        // progress is not tied to a project.
        it.initializeIfNecessary();
        it.refreshSDKs();
      }),
      RBundle.message("ruby.sdk.scanning"),
      true,
      null
    );
  }

  static void forEach(@NotNull Consumer<? super SdkRefresher> action) {
    getRefreshers().forEach(action);
  }

  static boolean isAutoRefreshable(@Nullable Sdk sdk) {
    // If no refreshers are registered, anyMatch returns false.
    return getRefreshers().stream().anyMatch(it -> it.isManagedSdk(sdk));
  }

  @NotNull
  static List<? extends SdkRefresher> getRefreshers() {
    return EP_NAME.getExtensionList();
  }
}
