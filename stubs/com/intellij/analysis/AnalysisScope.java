// Stand-in for the host platform's com.intellij.analysis.AnalysisScope.
package com.intellij.analysis;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import java.util.Arrays;
import java.util.Collection;

/** The files an analysis runs over: given roots, or the project's content roots. */
public class AnalysisScope {
  private final Project myProject;
  private final Collection<VirtualFile> myRoots;

  public AnalysisScope(Project project) {
    this(project, null);
  }

  public AnalysisScope(Project project, Collection<VirtualFile> roots) {
    myProject = project;
    myRoots = roots;
  }

  public Project getProject() {
    return myProject;
  }

  /** Hands every file (not folder) under the roots to the processor; false when it stopped. */
  public boolean accept(Processor<? super VirtualFile> processor) {
    Collection<VirtualFile> roots = myRoots != null ? myRoots : Arrays.asList(ProjectRootManager.getInstance(myProject).getContentRoots());
    for (VirtualFile root : roots) {
      boolean go = VfsUtilCore.processFilesRecursively(root, file -> file.isDirectory() || processor.process(file));
      if (!go) return false;
    }
    return true;
  }
}
