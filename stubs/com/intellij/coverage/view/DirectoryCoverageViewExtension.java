// Stand-in for the host platform's com.intellij.coverage.view.DirectoryCoverageViewExtension.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageAnnotator;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;

/** Shows coverage by the project's folders, from the project's base folder. */
public class DirectoryCoverageViewExtension extends CoverageViewExtension {
  public DirectoryCoverageViewExtension(Project project, CoverageAnnotator annotator, CoverageSuitesBundle suitesBundle,
                                        CoverageViewManager.StateBean stateBean) {
    super(project, annotator, suitesBundle, stateBean);
  }

  @Override
  public AbstractTreeNode createRootNode() {
    return new CoverageListRootNode(myProject, PsiManager.getInstance(myProject).findDirectory(myProject.getBaseDir()), mySuitesBundle,
                                    myStateBean);
  }
}
