package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file shown outside its folder (such as a plain file right under app, shown at the top level):
 * its name, followed by the folder it lies in, relative to the folder of the location mark.
 */
public class FileWithDoubleNameNode extends FileNode {
  public FileWithDoubleNameNode(@NotNull Module module, @NotNull VirtualFile file, @Nullable String locationRootUrl, ViewSettings viewSettings) {
    super(module, file, locationRootUrl, viewSettings);
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    super.updateImpl(data);
    final VirtualFile file = getVirtualFile();
    // The location mark doubles as the url of the folder the path is measured from.
    final String rootUrl = getLocationRootMark();
    final VirtualFile root = rootUrl != null ? VirtualFileManager.getInstance().findFileByUrl(rootUrl) : null;
    if (file == null || root == null) return;
    // The path is measured from the mark's parent, so the mark folder's own name stays in it:
    // app/foo.rb with mark app gives "app/foo.rb". A mark with no parent is used itself.
    final String path = VfsUtilCore.getRelativePath(file, root.getParent() != null ? root.getParent() : root, '/');
    // A file outside that folder has no relative path and gets no location string.
    if (path != null) data.setLocationString(path);
  }
}
