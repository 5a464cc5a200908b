/*
 * Folder node for the Test::Unit tree that recreates itself for each subdirectory under the
 * "TEST_UNIT_SUBTREE" tag. It splits plain files by type: Ruby files go through the inherited
 * handling, and everything else becomes a plain FileNode.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class TestUnitTestsSubFolderNode extends AbstractFolderNode {

  public TestUnitTestsSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings settings) {
    super(module, directory, "TEST_UNIT_SUBTREE", settings);
  }

  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    return new TestUnitTestsSubFolderNode(module, directory, getSettings());
  }

  @NotNull
  protected String getNamePrefix() {
    return "Tests Folder";
  }

  /**
   * RubyVirtualFileScanner.isRubyFile picks the branch; a non-Ruby file whose createFileNode
   * returns null is left out of the children.
   */
  protected void processNotDirectoryFile(List<AbstractTreeNode> children, VirtualFile file) {
    if (RubyVirtualFileScanner.isRubyFile(file)) {
      super.processNotDirectoryFile(children, file);
    } else {
      FileNode node = createFileNode(file);
      if (node != null) {
        children.add(node);
      }
    }
  }
}
