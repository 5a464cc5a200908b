/*
 * Filters the gems tree as the user types by rebuilding the root node with the filter and queuing
 * a tree update. When the update finishes with an empty filter, the current selection is scrolled
 * back into view. A row's search text is its gem name, and non-gem rows give an empty string.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

final class GemsTreeSpeedSearch extends FilteredTreeSpeedSearch {

  private final AbstractTreeBuilder myBuilder;

  GemsTreeSpeedSearch(final AbstractTreeBuilder builder) {
    super(builder.getTree());

    myBuilder = builder;
  }

  @Override
  protected void restoreSelection() {
    myBuilder.scrollSelectionToVisible(() -> {}, true);
  }

  @Override
  protected void rebuildTree(@NotNull String filter) {
    final AbstractTreeStructure structure = myBuilder.getTreeStructure();

    // Without a tree structure there is nothing to rebuild.
    if (structure == null) {
      return;
    }

    // The root element must be a `RootNode`; any other type throws `ClassCastException`.
    RubySdkGemsConfigurableBase.RootNode root = (RubySdkGemsConfigurableBase.RootNode)structure.getRootElement();
    root.rebuild(filter);

    // The selection is restored only after the queued update completes, and only when the filter
    // is cleared, so it is scrolled to once the full tree is back.
    myBuilder.queueUpdate().doWhenDone(() -> {
      if (StringUtil.isEmpty(filter)) {
        restoreSelection();
      }
    });
  }

  @Override
  protected String getElementText(Object element) {
    final TreePath path = (TreePath)element;
    final Object node = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();

    // Non-gem nodes return an empty string.
    return node instanceof RubySdkGemsConfigurableBase.GemNode ? ((RubySdkGemsConfigurableBase.GemNode)node).getGemName() : "";
  }
}
