/*
 * A checkbox tree node that keeps the config's include and exclude file sets in step with the
 * user's ticks. Only a NodeDescriptor whose element is a FileElement changes the config.
 * Unchecking removes the file from includes and adds an exclusion unless an ancestor already
 * excludes it. Checking removes the exclusion and adds an inclusion unless the file or an ancestor
 * is already included.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.fileChooser.FileElement;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.CheckedTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.warbler.model.config.WarblerConfigModel;

public class WarblerFileCheckedTreeNode extends CheckedTreeNode {
  private final WarblerConfigModel config;

  public WarblerFileCheckedTreeNode(final @NotNull Object userObject, final @NotNull WarblerConfigModel config) {
    super(userObject);
    this.config = config;
  }

  public void setChecked(boolean checked) {
    // The checkbox state is updated first, whatever the user object is.
    super.setChecked(checked);
    if (getUserObject() instanceof NodeDescriptor) {
      final NodeDescriptor descriptor = (NodeDescriptor)getUserObject();
      final Object o = descriptor.getElement();

      if (o instanceof FileElement) {
        final FileElement file = (FileElement) o;
        // vFile is reused as the cursor of the ancestor walks, so the original file is re-read
        // with file.getFile() when adding.
        VirtualFile vFile = file.getFile();
        if (!checked) {
          config.getIncludeModel().removeFile(vFile);
          /* exclude the file unless an ancestor up to the nearest included one is already excluded */
          for (; vFile != null; vFile = vFile.getParent()) {
            if (config.getIncludeModel().contains(vFile)) {
              break;
            }

            if (config.getExcludeModel().contains(vFile)) {
              vFile = null;
              // already excluded through an ancestor
              break;
            }
          }
          if (vFile != null) {
            config.getExcludeModel().addFile(file.getFile());
          }
        } else {
          config.getExcludeModel().removeFile(vFile);
          /* include the file unless it or one of its ancestors is already included */
          for (; vFile != null; vFile = vFile.getParent()) {
            if (config.getIncludeModel().contains(vFile)) {
              break;
            }
          }
          if (vFile == null) {
            config.getIncludeModel().addFile(file.getFile());
          }
        }
      }
    }
  }
}
