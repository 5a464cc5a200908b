// Stand-in for the host platform's com.intellij.coverage.view.CoverageViewExtension.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageAnnotator;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

/** How a language's coverage is shown in the coverage view: the tree under its root node. */
public abstract class CoverageViewExtension {
  protected final Project myProject;
  protected final CoverageAnnotator myAnnotator;
  protected final CoverageSuitesBundle mySuitesBundle;
  protected final CoverageViewManager.StateBean myStateBean;

  protected CoverageViewExtension(Project project, CoverageAnnotator annotator, CoverageSuitesBundle suitesBundle,
                                  CoverageViewManager.StateBean stateBean) {
    myProject = project;
    myAnnotator = annotator;
    mySuitesBundle = suitesBundle;
    myStateBean = stateBean;
  }

  public abstract AbstractTreeNode createRootNode();
}
