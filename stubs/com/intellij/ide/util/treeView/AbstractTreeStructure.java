// Stand-in for the host platform's com.intellij.ide.util.treeView.AbstractTreeStructure.
package com.intellij.ide.util.treeView;

/** A tree of elements: the root, each element's children and parent, and each element's descriptor. */
public abstract class AbstractTreeStructure {
  public abstract Object getRootElement();

  public abstract Object[] getChildElements(Object element);

  public abstract Object getParentElement(Object element);

  public abstract NodeDescriptor createDescriptor(Object element, NodeDescriptor parentDescriptor);

  public void commit() {
  }

  public boolean isAlwaysLeaf(Object element) {
    return false;
  }
}
