// Stand-in for the host platform's com.intellij.openapi.roots.TestSourcesFilter.
package com.intellij.openapi.roots;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Says whether a file holds tests: in a test source folder, or so judged by a registered filter. */
public abstract class TestSourcesFilter {
  public static final ExtensionPointName<TestSourcesFilter> EP_NAME = ExtensionPointName.create("com.intellij.testSourcesFilter");

  public static boolean isTestSources(VirtualFile file, Project project) {
    if (ProjectFileIndex.getInstance(project).isInTestSourceContent(file)) return true;
    for (TestSourcesFilter filter : EP_NAME.getExtensionList()) {
      if (filter.isTestSource(file, project)) return true;
    }
    return false;
  }

  public abstract boolean isTestSource(VirtualFile file, Project project);
}
