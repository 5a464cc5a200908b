// Stand-in for the host platform's com.intellij.ide.util.treeView.NodeDescriptor.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** What a tree shows for one element: its name and icon, refreshed by {@link #update()}. */
public abstract class NodeDescriptor<E> {
  protected final Project myProject;
  private final NodeDescriptor myParentDescriptor;
  protected String myName;
  private Icon myIcon;
  private int myIndex = -1;

  protected NodeDescriptor(Project project, NodeDescriptor parentDescriptor) {
    myProject = project;
    myParentDescriptor = parentDescriptor;
  }

  public NodeDescriptor getParentDescriptor() {
    return myParentDescriptor;
  }

  public abstract E getElement();

  /** Refreshes the name and icon; true if they changed. */
  public abstract boolean update();

  public Icon getIcon() {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public int getIndex() {
    return myIndex;
  }

  public void setIndex(int index) {
    myIndex = index;
  }

  public int getWeight() {
    return 0;
  }

  public boolean expandOnDoubleClick() {
    return true;
  }

  @Override
  public String toString() {
    return myName;
  }
}
