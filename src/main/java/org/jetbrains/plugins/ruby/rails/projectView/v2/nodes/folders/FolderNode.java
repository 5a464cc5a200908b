/*
 * Top-level user-folder node whose location mark is its own directory URL, passed on to
 * FolderSubFolderNode.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class FolderNode extends FolderSubFolderNode {
  public FolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings viewSettings) {
    super(module, directory, directory.getUrl(), viewSettings);
  }
}
