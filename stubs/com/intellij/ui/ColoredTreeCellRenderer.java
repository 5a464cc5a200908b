// Stand-in for the host platform's com.intellij.ui.ColoredTreeCellRenderer.
package com.intellij.ui;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

/** A tree cell renderer that fills a {@link SimpleColoredComponent} for each node. */
public abstract class ColoredTreeCellRenderer extends SimpleColoredComponent implements TreeCellRenderer {
  protected boolean mySelected;
  protected JTree myTree;

  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                                      int row, boolean hasFocus) {
    clear();
    myTree = tree;
    mySelected = selected;
    setFont(tree.getFont());
    setOpaque(selected);
    setForeground(tree.getForeground());
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }

  public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                             boolean hasFocus);
}
