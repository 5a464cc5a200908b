/*
 * Lists the files in the "bin" and "exe" folders of every gem the module sees with an SDK, and
 * caches that list per SDK name. One cache lives in the module's user data and is created lazily
 * by getInstance. The first query for an SDK makes collectCommands walk the gems, and the result
 * is stored as an unmodifiable set. A subscription to the module's gems-changed topic empties the
 * map, so the next query rescans. Every read or change of the map is synchronized on the cache
 * instance.
 */
package org.jetbrains.plugins.ruby.command.run.cache;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;

/**
 * The executables of the gems a module sees with a given SDK, found in each gem's executable
 * folders ("bin" and "exe"). Kept per SDK until the module's gems change.
 */
public final class GemCommandsCache {
  private static final Key<GemCommandsCache> CACHE_KEY = Key.create("ruby.gem.commands.cache");
  private static final String[] EXECUTABLE_FOLDERS = {"bin", "exe"};

  private final Module myModule;
  /**
   * Keyed by SDK name rather than by the Sdk object, so two Sdk instances that share a name share
   * one entry.
   */
  private final Map<String, Set<GemCommand>> mySdk2Commands = new HashMap<>();

  private GemCommandsCache(@NotNull Module module) {
    myModule = module;
    // The connection is tied to the module as its disposable, so the listener goes away with the
    // module.
    module.getMessageBus().connect(module).subscribe(GemManager.MODULE_GEMS_CHANGED_TOPIC, () -> clear());
  }

  @NotNull
  public static synchronized GemCommandsCache getInstance(@NotNull Module module) {
    GemCommandsCache cache = module.getUserData(CACHE_KEY);
    if (cache == null) {
      cache = new GemCommandsCache(module);
      module.putUserData(CACHE_KEY, cache);
    }
    return cache;
  }

  @NotNull
  public synchronized Set<GemCommand> getGemCommands(@NotNull Sdk sdk) {
    Set<GemCommand> commands = mySdk2Commands.get(sdk.getName());
    if (commands == null) {
      commands = Collections.unmodifiableSet(collectCommands(sdk));
      mySdk2Commands.put(sdk.getName(), commands);
    }
    return commands;
  }

  private synchronized void clear() {
    mySdk2Commands.clear();
  }

  @NotNull
  private Set<GemCommand> collectCommands(@NotNull Sdk sdk) {
    final Set<GemCommand> commands = new LinkedHashSet<>();
    for (GemInfo gem : GemManager.getInstance().getAllGems(sdk, myModule)) {
      final VirtualFile gemRoot = gem.getFile();
      if (gemRoot == null) continue;
      for (String folderName : EXECUTABLE_FOLDERS) {
        final VirtualFile folder = gemRoot.findChild(folderName);
        // Skips a gem that has no such folder, or whose "bin" or "exe" is a plain file.
        if (folder == null || !folder.isDirectory()) continue;
        for (VirtualFile child : folder.getChildren()) {
          // Only the files directly inside the folder count, and subfolders are skipped. The
          // LinkedHashSet keeps the gems' order and drops a second equal entry, for example the
          // same file name in both bin and exe.
          if (!child.isDirectory()) {
            commands.add(new GemCommand(child.getName(), gem.getName()));
          }
        }
      }
    }
    return commands;
  }
}
