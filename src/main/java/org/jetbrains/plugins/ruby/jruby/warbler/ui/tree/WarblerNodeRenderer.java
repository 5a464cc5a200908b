/*
 * Renders each row of the Warbler checkbox file tree from its NodeDescriptor, showing the file
 * name and the descriptor's icon. When the file is contained in the WEB-INF config model, the
 * Warbler web-root icon is layered on top of that icon. Rows whose user object is not a
 * NodeDescriptor are left as they are.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.ui.tree;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.fileChooser.FileElement;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.CheckboxTree;
import com.intellij.ui.LayeredIcon;

import icons.RubyIcons;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.warbler.model.config.WarblerConfigModel;

public class WarblerNodeRenderer extends CheckboxTree.CheckboxTreeCellRenderer {
  @NotNull private final WarblerConfigModel config;

  public WarblerNodeRenderer(@NotNull WarblerConfigModel config) {
    this.config = config;
  }

  @Override
  public void customizeRenderer(JTree tree,
                                Object value,
                                boolean selected,
                                boolean expanded,
                                boolean leaf,
                                int row,
                                boolean hasFocus) {
    // Nothing in this method changes suffix, so the label is exactly the file name.
    String suffix = "";
    if (value instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      Object userObject = node.getUserObject();
      if (userObject instanceof NodeDescriptor) {
        // noinspection rawtypes
        NodeDescriptor descriptor = (NodeDescriptor)userObject;
        Icon icon = descriptor.getIcon();
        if (descriptor.getElement() instanceof FileElement) {
          FileElement fileElement = (FileElement)descriptor.getElement();
          VirtualFile file = fileElement.getFile();
          // Layering keeps the descriptor's own icon visible under the marker instead of replacing
          // it.
          if (config.getWebInfConfigModel().contains(file)) {
            icon = new LayeredIcon(icon, RubyIcons.Warbler.WebRootFile);
          }
          getTextRenderer().append(file.getName() + suffix);
        }
        // Set for every descriptor, so a descriptor that does not wrap a FileElement still gets
        // its icon but no text.
        getTextRenderer().setIcon(icon);
        // Asks Swing to lay the cell out again after its text and icon have changed.
        revalidate();
      }
    }
  }
}
