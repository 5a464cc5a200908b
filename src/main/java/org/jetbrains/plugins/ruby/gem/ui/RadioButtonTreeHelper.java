package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.util.EventDispatcher;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the {@link RadioButtonNode}s of a tree their radio behaviour: a click on the node's radio
 * button or the space key checks it, and a double click is passed on. Each change goes through
 * {@link #setNodeState}, which tells the listeners before and after.
 */
class RadioButtonTreeHelper {
  private final EventDispatcher<RubySdkGemsConfigurableBase.RadiobuttonTreeListener> myDispatcher;

  RadioButtonTreeHelper(@NotNull EventDispatcher<RubySdkGemsConfigurableBase.RadiobuttonTreeListener> dispatcher) {
    myDispatcher = dispatcher;
  }

  /** Sets the node's state; nothing happens, and nobody is told, when it already has that state. */
  public void setNodeState(@NotNull JTree tree, @NotNull RadioButtonNode node, boolean checked) {
    // Space or a click on an already checked node therefore fires no events.
    if (node.isChecked() == checked) return;
    // Listeners hear once before the flag flips, while the node still has its old state, and once
    // after.
    myDispatcher.getMulticaster().beforeNodeStateChanged(node);
    node.setChecked(checked);
    myDispatcher.getMulticaster().nodeStateChanged(node);
    // Only a DefaultTreeModel can be told that a node changed; any other model relies on the
    // repaint alone.
    if (tree.getModel() instanceof DefaultTreeModel) {
      ((DefaultTreeModel)tree.getModel()).nodeChanged(node);
    }
    tree.repaint();
  }

  /**
   * Listens to the tree's mouse and to the keys of the main component; the renderer tells where a
   * node's radio button is drawn.
   */
  public void initTree(@NotNull JTree tree, @NotNull JComponent mainComponent, @NotNull TreeCellRenderer renderer) {
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) return;
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null || !(path.getLastPathComponent() instanceof RadioButtonNode)) return;
        RadioButtonNode node = (RadioButtonNode)path.getLastPathComponent();
        // A double click is passed on wherever it lands in the row and does not check the node
        // itself. Its first click arrived with a count of 1 and may already have checked it.
        if (e.getClickCount() == 2) {
          myDispatcher.getMulticaster().mouseDoubleClicked(node);
        }
        else if (e.getClickCount() == 1 && isOverRadioButton(tree, renderer, path, e)) {
          setNodeState(tree, node, true);
        }
      }
    });
    // The key listener sits on the main component, not on the tree, and acts on the tree's current
    // selection.
    mainComponent.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_SPACE) return;
        TreePath path = tree.getSelectionPath();
        if (path != null && path.getLastPathComponent() instanceof RadioButtonNode) {
          setNodeState(tree, (RadioButtonNode)path.getLastPathComponent(), true);
          // Consumed whenever the selection is a radio node, even one already checked; otherwise
          // space goes on to other listeners.
          e.consume();
        }
      }
    });
  }

  private static boolean isOverRadioButton(@NotNull JTree tree, @NotNull TreeCellRenderer renderer, @NotNull TreePath path, @NotNull MouseEvent e) {
    Rectangle bounds = tree.getPathBounds(path);
    if (bounds == null) return false;
    int row = tree.getRowForPath(path);
    Object node = path.getLastPathComponent();
    // The renderer's component is laid out at the row's size, so the click, moved into row
    // coordinates, can be matched against its children.
    Component component = renderer.getTreeCellRendererComponent(tree, node, tree.isRowSelected(row), tree.isExpanded(path),
                                                                 tree.getModel().isLeaf(node), row, false);
    component.setBounds(0, 0, bounds.width, bounds.height);
    component.doLayout();
    // Example: a click at (130, 42) on a row whose bounds start at (100, 36) is looked up at (30,
    // 6).
    Component hit = SwingUtilities.getDeepestComponentAt(component, e.getX() - bounds.x, e.getY() - bounds.y);
    return hit instanceof JRadioButton;
  }
}
