/*
 * Builds the child nodes of the Warbler file tree, wrapping each descriptor in a
 * WarblerFileCheckedTreeNode that shares the config model. Each node's initial checkbox state is
 * read from the include and exclude models.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.ui.tree;

import com.intellij.ide.util.treeView.AbstractTreeUi;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.fileChooser.FileElement;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.warbler.model.WarblerFileCheckedTreeNode;
import org.jetbrains.plugins.ruby.jruby.warbler.model.config.WarblerConfigModel;

public class WarblerTreeUi extends AbstractTreeUi {
  @NotNull private final WarblerConfigModel config;

  public WarblerTreeUi(@NotNull WarblerConfigModel config) {

    this.config = config;
  }

  @Override
  @NotNull
  protected DefaultMutableTreeNode createChildNode(NodeDescriptor descriptor) {
    // The cast expects every descriptor in this tree to wrap a FileElement.
    FileElement fe = (FileElement)descriptor.getElement();
    WarblerFileCheckedTreeNode result = new WarblerFileCheckedTreeNode(descriptor, config);

    // the nearest ancestor (or the file itself) found in the include or exclude model decides
    boolean included = false;
    // Include is tested before exclude at each level, so a file found in both models counts as
    // included. Example: with dir included and nothing below it listed, dir/sub/b.rb is checked
    // once the walk reaches dir. If the walk passes the root without a match, the node stays
    // unchecked.
    for (VirtualFile file = fe.getFile(); file != null; file = file.getParent()) {
      if (config.getIncludeModel().contains(file)) {
        included = true;
        break;
      }
      if (config.getExcludeModel().contains(file)) break;
    }

    result.setChecked(included);

    return result;
  }
}
