// Stand-in for the host platform's com.intellij.util.ui.tree.TreeUtil.
package com.intellij.util.ui.tree;

import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

/** Swing tree helpers. */
public class TreeUtil {
  public static TreePath getPathFromRoot(TreeNode node) {
    List<TreeNode> path = new ArrayList<>();
    for (TreeNode n = node; n != null; n = n.getParent()) path.add(n);
    Collections.reverse(path);
    return new TreePath(path.toArray());
  }

  /** Visits the node and its descendants, parents first, while the visitor says to go on. */
  public static boolean traverse(TreeNode node, Predicate<? super TreeNode> visitor) {
    if (!visitor.test(node)) return false;
    for (int i = 0; i < node.getChildCount(); i++) {
      if (!traverse(node.getChildAt(i), visitor)) return false;
    }
    return true;
  }

  public static List<TreePath> collectExpandedPaths(JTree tree) {
    List<TreePath> result = new ArrayList<>();
    Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
    if (expanded != null) while (expanded.hasMoreElements()) result.add(expanded.nextElement());
    return result;
  }

  /** Expands the paths again in a rebuilt tree, matching nodes by their user objects. */
  public static void restoreExpandedPaths(JTree tree, List<? extends TreePath> paths) {
    for (TreePath path : paths) {
      TreePath found = find(tree, path);
      if (found != null) tree.expandPath(found);
    }
  }

  private static TreePath find(JTree tree, TreePath old) {
    Object root = tree.getModel().getRoot();
    TreePath current = new TreePath(root);
    Object node = root;
    for (int i = 1; i < old.getPathCount(); i++) {
      Object wanted = userObject(old.getPathComponent(i));
      Object next = null;
      for (int c = 0; c < tree.getModel().getChildCount(node); c++) {
        Object child = tree.getModel().getChild(node, c);
        if (java.util.Objects.equals(userObject(child), wanted)) {
          next = child;
          break;
        }
      }
      if (next == null) return null;
      current = current.pathByAddingChild(next);
      node = next;
    }
    return current;
  }

  private static Object userObject(Object node) {
    return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)node).getUserObject() : node;
  }

  public static <T> List<T> collectSelectedObjectsOfType(JTree tree, Class<T> type) {
    List<T> result = new ArrayList<>();
    TreePath[] paths = tree.getSelectionPaths();
    if (paths == null) return result;
    for (TreePath path : paths) {
      Object object = userObject(path.getLastPathComponent());
      if (type.isInstance(object)) result.add(type.cast(object));
    }
    return result;
  }

  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
  }

  /**
   * The selection and scroll happen at once, and the returned promise is already resolved. Code
   * that chains on it therefore runs right after the call.
   */
  public static Promise<?> selectPath(JTree tree, TreePath path) {
    if (path == null) return Promises.resolvedPromise();
    tree.setSelectionPath(path);
    tree.scrollPathToVisible(path);
    return Promises.resolvedPromise();
  }

  public static Promise<?> selectNode(JTree tree, TreeNode node) {
    return selectPath(tree, getPathFromRoot(node));
  }

  /**
   * The center flag is ignored: the node is only scrolled into view. The platform's selectInTree
   * centers the node when the flag is set.
   */
  public static Promise<?> selectInTree(DefaultMutableTreeNode node, boolean requestFocus, JTree tree, boolean center) {
    if (requestFocus) tree.requestFocusInWindow();
    return selectNode(tree, node);
  }

  public static Promise<?> promiseSelectFirst(JTree tree) {
    if (tree.getRowCount() > 0) tree.setSelectionRow(0);
    return Promises.resolvedPromise();
  }

  /**
   * Only scrolls the row into view and ignores centerHorizontally. The platform scrolls so that
   * the row sits in the middle of the view.
   */
  public static void showRowCentered(JTree tree, int row, boolean centerHorizontally) {
    if (row >= 0 && row < tree.getRowCount()) tree.scrollRowToVisible(row);
  }
}
