// Stand-in for the host platform's com.intellij.ide.SaveAndSyncHandler.
package com.intellij.ide;

/** Saves documents and refreshes files from disk. The stand-in's file system reads the disk each time, so there is nothing to refresh. */
public class SaveAndSyncHandler {
  private static final SaveAndSyncHandler ourInstance = new SaveAndSyncHandler();

  public static SaveAndSyncHandler getInstance() {
    return ourInstance;
  }

  public void refreshOpenFiles() {
  }
}
