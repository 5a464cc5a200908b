// Stand-in for the host platform's com.intellij.ide.projectView.ProjectViewNode.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A node of the project view, under the view's settings. */
public abstract class ProjectViewNode<Value> extends AbstractTreeNode<Value> {
  private final ViewSettings mySettings;

  protected ProjectViewNode(Project project, Value value, ViewSettings viewSettings) {
    super(project, value);
    mySettings = viewSettings;
  }

  public final ViewSettings getSettings() {
    return mySettings;
  }

  /** True if the file shows under this node. */
  public abstract boolean contains(VirtualFile file);

  public VirtualFile getVirtualFile() {
    return null;
  }

  public boolean someChildContainsFile(VirtualFile file) {
    for (AbstractTreeNode child : getChildren()) {
      if (child instanceof ProjectViewNode<?> node && node.contains(file)) return true;
    }
    return false;
  }

  /** The file's state in version control; the stand-in host has no version control, so files are unchanged. */
  protected com.intellij.openapi.vcs.FileStatus computeFileStatus(VirtualFile virtualFile, Project project) {
    return com.intellij.openapi.vcs.FileStatus.NOT_CHANGED;
  }
}
