// Stand-in for the host platform's com.intellij.ui.CheckboxTreeBase.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.tree.TreePath;

/** A tree whose {@link CheckedTreeNode}s show a check box; clicking it or pressing space flips the node. */
public class CheckboxTreeBase extends Tree {
  public CheckboxTreeBase() {
    this(new CheckboxTreeCellRendererBase(), null);
  }

  public CheckboxTreeBase(CheckboxTreeCellRendererBase cellRenderer, CheckedTreeNode root) {
    super(new DefaultTreeModel(root == null ? new CheckedTreeNode() : root));
    setRootVisible(false);
    setShowsRootHandles(true);
    setCellRenderer(cellRenderer);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (path == null || e.getClickCount() != 1) return;
        java.awt.Rectangle bounds = getPathBounds(path);
        if (bounds != null && e.getX() < bounds.x + new JCheckBox().getPreferredSize().width) toggle(path);
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectionPath() != null) {
          toggle(getSelectionPath());
          e.consume();
        }
      }
    });
  }

  private void toggle(TreePath path) {
    if (path.getLastPathComponent() instanceof CheckedTreeNode node && node.isEnabled()) setNodeState(node, !node.isChecked());
  }

  /** Sets the node's state and tells {@link #onNodeStateChanged}. */
  public void setNodeState(CheckedTreeNode node, boolean checked) {
    if (node.isChecked() == checked) return;
    nodeStateWillChange(node);
    // Only this node changes in this stub, while the platform's tree also passes the new state on
    // to children and parents as its check policy says.
    node.setChecked(checked);
    onNodeStateChanged(node);
    if (getModel() instanceof DefaultTreeModel model) model.nodeChanged(node);
    repaint();
  }

  protected void nodeStateWillChange(CheckedTreeNode node) {
  }

  protected void onNodeStateChanged(CheckedTreeNode node) {
  }

  /** Renders a check box and, beside it, the node's text. */
  public static class CheckboxTreeCellRendererBase extends JPanel implements TreeCellRenderer {
    protected final JCheckBox myCheckbox = new JCheckBox();
    private final ColoredTreeCellRenderer myTextRenderer = new ColoredTreeCellRenderer() {
      @Override
      public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                        boolean hasFocus) {
      }
    };

    public CheckboxTreeCellRendererBase() {
      super(new BorderLayout());
      myCheckbox.setOpaque(false);
      add(myCheckbox, BorderLayout.WEST);
      add(myTextRenderer, BorderLayout.CENTER);
      setOpaque(false);
    }

    public CheckboxTreeCellRendererBase(boolean opaque) {
      this();
      setOpaque(opaque);
    }

    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                                        int row, boolean hasFocus) {
      myTextRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      if (value instanceof CheckedTreeNode node) {
        myCheckbox.setVisible(true);
        myCheckbox.setSelected(node.isChecked());
        myCheckbox.setEnabled(node.isEnabled());
      }
      else {
        myCheckbox.setVisible(false);
      }
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      revalidate();
      return this;
    }

    /** Fills the text renderer for the node. */
    public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    }

    public ColoredTreeCellRenderer getTextRenderer() {
      return myTextRenderer;
    }

  }
}
