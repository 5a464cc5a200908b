/*
 * Caches each gem's readme text by gem name and runs a gem query only when the name has no entry,
 * storing the readme of the first returned GemInfo.
 */
package org.jetbrains.plugins.ruby.gem.gem;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.containers.ObjectCache;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;

public class CachingGemDescriptionProvider {
  private final ObjectCache<String, String> myCache = new ObjectCache<>();

  public static CachingGemDescriptionProvider getInstance() {
    return ServiceManager.getService(CachingGemDescriptionProvider.class);
  }

  @Nullable
  public String getDescription(@Nullable Module module,
                               @NotNull Sdk sdk,
                               @Nullable String home,
                               @Nullable BooleanSupplier shouldCancel,
                               @NotNull String gemName) {
    String desc = myCache.get(gemName);
    // A null from get counts as a miss only when the key is absent, so a readme stored as null is
    // not queried again; an empty query result stores nothing and the next call queries again.
    if (desc == null && !myCache.containsKey(gemName)) {
      final List<GemInfo> gemInfo = GemRunner.query(module, sdk, home, shouldCancel, gemName);
      if (!gemInfo.isEmpty()) {
        desc = gemInfo.get(0).getReadme();
        myCache.put(gemName, desc);
      }
    }
    return desc;
  }
}
