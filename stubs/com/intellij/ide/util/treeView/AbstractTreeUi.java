// Stand-in for the host platform's com.intellij.ide.util.treeView.AbstractTreeUi.
package com.intellij.ide.util.treeView;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.util.HashMap;
import java.util.Map;

/** Fills a Swing tree from a tree structure: one tree node per element, each holding its descriptor. */
public class AbstractTreeUi {
  private final Map<Object, DefaultMutableTreeNode> myElementToNode = new HashMap<>();
  private JTree myTree;
  private DefaultTreeModel myTreeModel;
  private AbstractTreeStructure myTreeStructure;

  /** Binds this to a tree and builds the nodes under the structure's root. */
  protected void init(JTree tree, DefaultTreeModel treeModel, AbstractTreeStructure treeStructure) {
    myTree = tree;
    myTreeModel = treeModel;
    myTreeStructure = treeStructure;
    rebuild();
  }

  public JTree getTree() { return myTree; }
  public DefaultTreeModel getTreeModel() { return myTreeModel; }
  public AbstractTreeStructure getTreeStructure() { return myTreeStructure; }

  /** The node made for an element's descriptor; subclasses can give their own node kind. */
  protected DefaultMutableTreeNode createChildNode(NodeDescriptor descriptor) {
    return new DefaultMutableTreeNode(descriptor);
  }

  /**
   * The validate flag is ignored: the map from the last rebuild answers.
   */
  public DefaultMutableTreeNode getNodeForElement(Object element, boolean validateAgainstStructure) {
    return myElementToNode.get(element);
  }

  public void doUpdateFromRoot() {
    rebuild();
  }

  /** Builds every node again from the structure. */
  public void rebuild() {
    if (myTreeStructure == null || myTreeModel == null) return;
    myElementToNode.clear();
    Object rootElement = myTreeStructure.getRootElement();
    NodeDescriptor rootDescriptor = myTreeStructure.createDescriptor(rootElement, null);
    rootDescriptor.update();
    DefaultMutableTreeNode root = createChildNode(rootDescriptor);
    myElementToNode.put(rootElement, root);
    addChildren(root, rootElement, rootDescriptor, 0);
    myTreeModel.setRoot(root);
  }

  private void addChildren(DefaultMutableTreeNode node, Object element, NodeDescriptor descriptor, int depth) {
    // Nothing below depth 64 is built; the platform builds children lazily instead.
    if (depth > 64 || myTreeStructure.isAlwaysLeaf(element)) return;
    for (Object child : myTreeStructure.getChildElements(element)) {
      NodeDescriptor childDescriptor = myTreeStructure.createDescriptor(child, descriptor);
      childDescriptor.update();
      DefaultMutableTreeNode childNode = createChildNode(childDescriptor);
      node.add(childNode);
      myElementToNode.put(child, childNode);
      addChildren(childNode, child, childDescriptor, depth + 1);
    }
  }
}
