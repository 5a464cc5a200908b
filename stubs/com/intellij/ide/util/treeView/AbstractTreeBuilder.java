// Stand-in for the host platform's com.intellij.ide.util.treeView.AbstractTreeBuilder.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.Disposable;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import java.util.Comparator;

/** Fills a Swing tree from a tree structure, through its tree UI. */
public class AbstractTreeBuilder implements Disposable {
  private final AbstractTreeUi myUi;
  private final Comparator<? super NodeDescriptor> myComparator;

  public AbstractTreeBuilder(JTree tree, DefaultTreeModel treeModel, AbstractTreeStructure treeStructure,
                             Comparator<? super NodeDescriptor> comparator) {
    this(tree, treeModel, treeStructure, comparator, new AbstractTreeUi());
  }

  protected AbstractTreeBuilder(JTree tree, DefaultTreeModel treeModel, AbstractTreeStructure treeStructure,
                                Comparator<? super NodeDescriptor> comparator, AbstractTreeUi ui) {
    myUi = ui;
    myComparator = comparator;
    ui.init(tree, treeModel, treeStructure);
  }

  public AbstractTreeUi getUi() {
    return myUi;
  }

  public JTree getTree() {
    return myUi.getTree();
  }

  public AbstractTreeStructure getTreeStructure() {
    return myUi.getTreeStructure();
  }

  public Comparator<? super NodeDescriptor> getComparator() {
    return myComparator;
  }

  /** Builds the tree again from the structure; the callback is done when it is built. */
  public com.intellij.openapi.util.ActionCallback queueUpdate() {
    // Rebuilds at once with the callback already done; the platform queues the update.
    myUi.rebuild();
    return new com.intellij.openapi.util.ActionCallback().setDone();
  }

  /** Scrolls the tree to its selection, then runs the callback. */
  public void scrollSelectionToVisible(Runnable onDone, boolean shouldBeCentered) {
    JTree tree = getTree();
    // shouldBeCentered is ignored here, unlike the platform.
    if (tree != null && tree.getSelectionPath() != null) tree.scrollPathToVisible(tree.getSelectionPath());
    if (onDone != null) onDone.run();
  }

  @Override
  public void dispose() {
  }
}
