// Stand-in for the host platform's com.intellij.ide.projectView.impl.ProjectTreeStructure.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

/** The project view's tree of nodes, under the root node a subclass makes; it is also the view's settings. */
public abstract class ProjectTreeStructure extends AbstractTreeStructure implements ViewSettings {
  protected final Project myProject;
  private final String myId;
  private AbstractTreeNode myRoot;

  protected ProjectTreeStructure(Project project, String id) {
    myProject = project;
    myId = id;
  }

  protected abstract AbstractTreeNode createRoot(Project project, ViewSettings settings);

  public String getId() {
    return myId;
  }

  @Override
  public Object getRootElement() {
    if (myRoot == null) myRoot = createRoot(myProject, this);
    return myRoot;
  }

  @Override
  public Object[] getChildElements(Object element) {
    // Children come straight from the node here; the platform's tree structure also passes them
    // through the registered tree structure providers' modify before returning them.
    AbstractTreeNode node = (AbstractTreeNode)element;
    Object[] children = node.getChildren().toArray();
    for (Object child : children) ((AbstractTreeNode)child).setParent(node);
    return children;
  }

  @Override
  public Object getParentElement(Object element) {
    return ((AbstractTreeNode)element).getParent();
  }

  @Override
  public NodeDescriptor createDescriptor(Object element, NodeDescriptor parentDescriptor) {
    return (NodeDescriptor)element;
  }

  @Override
  public boolean isAlwaysLeaf(Object element) {
    return element instanceof AbstractTreeNode node && node.isAlwaysLeaf();
  }
}
