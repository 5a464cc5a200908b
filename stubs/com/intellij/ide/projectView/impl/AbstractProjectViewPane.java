// Stand-in for the host platform's com.intellij.ide.projectView.impl.AbstractProjectViewPane.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** A view of the project tool window: its own tree of the project, built from the structure it makes. */
public abstract class AbstractProjectViewPane implements DataProvider {
  protected final Project myProject;
  private AbstractTreeStructure myTreeStructure;

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  public abstract String getTitle();

  public abstract Icon getIcon();

  public abstract String getId();

  public abstract int getWeight();

  protected abstract AbstractTreeStructure createStructure();

  /** The pane's tree, made when first asked for. */
  public AbstractTreeStructure getTreeStructure() {
    if (myTreeStructure == null) myTreeStructure = createStructure();
    return myTreeStructure;
  }

  public Project getProject() {
    return myProject;
  }

  /**
   * Gives null for every id in this stub; the platform's pane answers ids from its selected nodes.
   */
  @Override
  public Object getData(String dataId) {
    return null;
  }
}
