// Stand-in for the host platform's com.intellij.openapi.vfs.newvfs.RefreshQueue.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

/** Refreshes files from the disk: the stand-in's files always read the disk, so it only runs the finish action. */
public class RefreshQueue {
  private static final RefreshQueue ourInstance = new RefreshQueue();

  public static RefreshQueue getInstance() {
    return ourInstance;
  }

  public void refresh(boolean async, boolean recursive, Runnable finishRunnable, VirtualFile... files) {
    if (finishRunnable != null) finishRunnable.run();
  }

  public void refresh(boolean async, boolean recursive, Runnable finishRunnable, Collection<? extends VirtualFile> files) {
    if (finishRunnable != null) finishRunnable.run();
  }
}
