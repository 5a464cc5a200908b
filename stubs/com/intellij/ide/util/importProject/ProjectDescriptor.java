// Stand-in for the host platform's com.intellij.ide.util.importProject.ProjectDescriptor.
package com.intellij.ide.util.importProject;

import com.intellij.ide.util.projectWizard.importSources.DetectedProjectRoot;

import java.util.ArrayList;
import java.util.List;

/** The modules a sources import will make: here, the content roots chosen for them. */
public class ProjectDescriptor {
  private final List<DetectedProjectRoot> myModuleRoots = new ArrayList<>();

  public List<DetectedProjectRoot> getModuleRoots() {
    return myModuleRoots;
  }
}
