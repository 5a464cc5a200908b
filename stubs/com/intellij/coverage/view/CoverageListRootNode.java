// Stand-in for the host platform's com.intellij.coverage.view.CoverageListRootNode.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The root of the coverage view: a folder, with its subfolders below it. */
public class CoverageListRootNode extends AbstractTreeNode<PsiDirectory> {
  private final CoverageSuitesBundle myBundle;
  private final CoverageViewManager.StateBean myStateBean;

  public CoverageListRootNode(Project project, PsiDirectory directory, CoverageSuitesBundle bundle, CoverageViewManager.StateBean stateBean) {
    super(project, directory);
    myBundle = bundle;
    myStateBean = stateBean;
  }

  /**
   * The children here are only subfolders, each again a root node with the same bundle and state.
   * Unlike the platform's coverage list, files are not listed.
   */
  @Override
  public Collection<? extends AbstractTreeNode> getChildren() {
    List<AbstractTreeNode> children = new ArrayList<>();
    PsiDirectory directory = getValue();
    if (directory == null) return children;
    for (PsiDirectory subdirectory : directory.getSubdirectories()) {
      children.add(new CoverageListRootNode(getProject(), subdirectory, myBundle, myStateBean));
    }
    return children;
  }

  @Override
  protected void update(PresentationData presentation) {
    PsiDirectory directory = getValue();
    presentation.setPresentableText(directory == null ? "" : directory.getName());
  }
}
