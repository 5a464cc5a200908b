package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.ui.UIUtil;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brings an SDK's gem roots up to date with its gem folders, then runs what the caller asks.
 */
public final class RubySdkPatcher {
  private RubySdkPatcher() {
  }

  /**
   * Works on the calling thread. Only a Ruby SDK that already has additional data gets its paths
   * set up again, but the callback runs in every case, even for a null or non-Ruby SDK.
   */
  public static void prepareGemRootsAndRefresh(@Nullable final Sdk sdk, @Nullable final Runnable afterRefresh) {
    if (sdk != null && RubySdkUtil.isRubySDK(sdk) && !RubySdkAdditionalData.isEmpty(sdk)) {
      if (sdk.getSdkType() instanceof RubySdkType) {
        ((RubySdkType)sdk.getSdkType()).setupSdkPaths(sdk);
      }
    }
    // Runs after setupSdkPaths has committed the new roots.
    if (afterRefresh != null) afterRefresh.run();
  }

  @NotNull
  public static Future<?> prepareGemRootsAndRefreshOnPooledThread(@Nullable final Sdk sdk, @Nullable final Runnable afterRefresh) {
    // what the caller asks updates its UI: it runs on the event thread, one at a time, and the task ends with it
    return ApplicationManager.getApplication().executeOnPooledThread(
      () -> prepareGemRootsAndRefresh(sdk, afterRefresh == null ? null : () -> UIUtil.invokeAndWaitIfNeeded(afterRefresh)));
  }
}
