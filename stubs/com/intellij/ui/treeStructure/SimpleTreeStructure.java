// Stand-in for the host platform's com.intellij.ui.treeStructure.SimpleTreeStructure.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;

/** A tree structure over {@link SimpleNode}s. */
public abstract class SimpleTreeStructure extends AbstractTreeStructure {
  @Override
  public Object[] getChildElements(Object element) {
    return ((SimpleNode)element).getChildren();
  }

  @Override
  public Object getParentElement(Object element) {
    return ((SimpleNode)element).getParent();
  }

  @Override
  public NodeDescriptor createDescriptor(Object element, NodeDescriptor parentDescriptor) {
    return (NodeDescriptor)element;
  }

  @Override
  public boolean isAlwaysLeaf(Object element) {
    return ((SimpleNode)element).isAlwaysLeaf();
  }

  /** A structure with a given root. */
  public static class Impl extends SimpleTreeStructure {
    private final SimpleNode myRoot;

    public Impl(SimpleNode root) {
      myRoot = root;
    }

    @Override
    public Object getRootElement() {
      return myRoot;
    }
  }
}
