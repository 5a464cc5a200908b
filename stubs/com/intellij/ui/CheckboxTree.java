// Stand-in for the host platform's com.intellij.ui.CheckboxTree.
package com.intellij.ui;

/** A check box tree with a renderer that subclasses fill. */
public class CheckboxTree extends CheckboxTreeBase {
  public CheckboxTree(CheckboxTreeCellRenderer cellRenderer, CheckedTreeNode root) {
    super(cellRenderer, root);
  }

  /** The renderer of a check box tree's nodes. */
  public abstract static class CheckboxTreeCellRenderer extends CheckboxTreeCellRendererBase {
    protected CheckboxTreeCellRenderer() {
    }

    protected CheckboxTreeCellRenderer(boolean opaque) {
      super(opaque);
    }
  }
}
