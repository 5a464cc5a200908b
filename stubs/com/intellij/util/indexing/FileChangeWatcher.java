// Stand-in for the host platform's file watcher: it tells the stand-in's indexes that the files under their roots changed.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashSet;
import java.util.Set;

/**
 * Watches folders of the local disk through the system's file notifications (java.nio's WatchService) and counts the
 * changes reported in them: a file added, removed or written in a watched folder, or a file made, deleted, moved or
 * renamed through the VFS. An index keeps the files that it listed, and what it read of them, while the count stays.
 */
public final class FileChangeWatcher {
  private static WatchService ourService;
  private static final Set<Path> ourWatched = new HashSet<>();
  private static long ourChanges;
  /** A folder could not be watched: then every count is a new one, and the indexes read the disk at each query. */
  private static boolean ourBlind;

  /** Watches the folder's own entries (a subfolder is watched on its own). */
  public static synchronized void watch(VirtualFile folder) {
    Path path = Path.of(folder.getPath());
    if (!folder.isInLocalFileSystem() || !ourWatched.add(path)) return;
    try {
      if (ourService == null) ourService = FileSystems.getDefault().newWatchService();
      path.register(ourService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
    }
    catch (IOException | RuntimeException e) {
      ourBlind = true;
    }
  }

  /** Counts a change that the system may not have reported yet: at a person's next command, as the host refreshes then. */
  public static synchronized void refresh() {
    ourChanges++;
  }

  /** A count that changes whenever a watched folder has reported a change since the last call. */
  public static synchronized long getModificationCount() {
    for (WatchKey key; ourService != null && (key = ourService.poll()) != null; ourChanges++) {
      key.pollEvents();
      if (!key.reset()) ourWatched.remove((Path)key.watchable());
    }
    if (ourBlind) ourChanges++;
    return ourChanges + VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS.getModificationCount();
  }
}
