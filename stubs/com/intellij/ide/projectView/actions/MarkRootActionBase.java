// Stand-in for the host platform's com.intellij.ide.projectView.actions.MarkRootActionBase.
package com.intellij.ide.projectView.actions;

import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootModel;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

/** Marks folders as source, test or excluded roots. */
public final class MarkRootActionBase {
  private MarkRootActionBase() {
  }

  /** The content entry of the model that holds the file, or null. */
  public static ContentEntry findContentEntry(ModuleRootModel model, VirtualFile file) {
    for (ContentEntry entry : model.getContentEntries()) {
      VirtualFile root = entry.getFile();
      if (root != null && VfsUtilCore.isAncestor(root, file, false)) return entry;
    }
    return null;
  }
}
