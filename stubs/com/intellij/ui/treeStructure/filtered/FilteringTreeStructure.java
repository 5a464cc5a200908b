// Stand-in for the host platform's com.intellij.ui.treeStructure.filtered.FilteringTreeStructure.
package com.intellij.ui.treeStructure.filtered;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.ui.treeStructure.SimpleNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Shows another tree structure with only the elements the filter accepts, and their ancestors. */
public class FilteringTreeStructure extends AbstractTreeStructure {
  private final Predicate<Object> myFilter;
  private final AbstractTreeStructure myBaseStructure;
  private final FilteringNode myRoot;

  public FilteringTreeStructure(Predicate<Object> filter, AbstractTreeStructure originalStructure) {
    myFilter = filter;
    myBaseStructure = originalStructure;
    myRoot = new FilteringNode(null, originalStructure.getRootElement());
  }

  @Override
  public Object getRootElement() {
    return myRoot;
  }

  @Override
  public Object[] getChildElements(Object element) {
    FilteringNode node = (FilteringNode)element;
    List<FilteringNode> children = new ArrayList<>();
    for (Object child : myBaseStructure.getChildElements(node.getDelegate())) {
      FilteringNode childNode = new FilteringNode(node, child);
      if (isVisible(childNode)) children.add(childNode);
    }
    return children.toArray();
  }

  /** Visible when the filter accepts the element or any element under it. */
  private boolean isVisible(FilteringNode node) {
    if (myFilter.test(node.getDelegate())) return true;
    for (Object child : myBaseStructure.getChildElements(node.getDelegate())) {
      if (isVisible(new FilteringNode(node, child))) return true;
    }
    return false;
  }

  @Override
  public Object getParentElement(Object element) {
    return ((FilteringNode)element).getParent();
  }

  @Override
  public NodeDescriptor createDescriptor(Object element, NodeDescriptor parentDescriptor) {
    return (NodeDescriptor)element;
  }

  /** A node of the filtered tree over an element of the original one. */
  public static class FilteringNode extends SimpleNode {
    private final Object myDelegate;

    public FilteringNode(SimpleNode parent, Object delegate) {
      super(parent);
      myDelegate = delegate;
    }

    public Object getDelegate() {
      return myDelegate;
    }

    /**
     * This stub always gives no children here, so a filtered subtree is reached only through the
     * structure's getChildElements. The host's filtering node returns its own filtered children.
     */
    @Override
    public SimpleNode[] getChildren() {
      return NO_CHILDREN;
    }

    @Override
    public Object[] getEqualityObjects() {
      return new Object[]{myDelegate};
    }

    @Override
    public String toString() {
      return String.valueOf(myDelegate);
    }
  }
}
