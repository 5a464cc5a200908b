// Stand-in for the host platform's com.intellij.ide.util.projectWizard.importSources.ProjectStructureDetector.
package com.intellij.ide.util.projectWizard.importSources;

import com.intellij.ide.util.importProject.ProjectDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Finds module roots in sources being imported, walking their folders. */
public abstract class ProjectStructureDetector {
  /** Whether the walk goes into a folder's children. */
  public enum DirectoryProcessingResult {
    PROCESS_CHILDREN, SKIP_CHILDREN;
  }

  public abstract DirectoryProcessingResult detectRoots(File dir, File[] children, File base, List<DetectedProjectRoot> result);

  public void setupProjectStructure(Collection<DetectedProjectRoot> roots, ProjectDescriptor projectDescriptor,
                                    ProjectFromSourcesBuilder builder) {
  }

  /** Walks the folders under the base, asking {@link #detectRoots} at each; the roots found. */
  public List<DetectedProjectRoot> detectRoots(File base) {
    List<DetectedProjectRoot> result = new ArrayList<>();
    walk(base, base, result);
    return result;
  }

  private void walk(File dir, File base, List<DetectedProjectRoot> result) {
    File[] children = dir.listFiles();
    if (children == null) children = new File[0];
    if (detectRoots(dir, children, base, result) == DirectoryProcessingResult.SKIP_CHILDREN) return;
    for (File child : children) {
      if (child.isDirectory()) walk(child, base, result);
    }
  }
}
