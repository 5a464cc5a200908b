// Stand-in for the host platform's com.intellij.ide.util.projectWizard.importSources.ProjectFromSourcesBuilder.
package com.intellij.ide.util.projectWizard.importSources;

import com.intellij.ide.util.importProject.ProjectDescriptor;

import java.util.Collection;

/** Builds the project of a sources import from the roots the detectors found. */
public class ProjectFromSourcesBuilder {
  /** One module for each content root. */
  public void setupModulesByContentRoots(ProjectDescriptor projectDescriptor, Collection<? extends DetectedProjectRoot> roots) {
    for (DetectedProjectRoot root : roots) {
      if (root instanceof DetectedContentRoot) projectDescriptor.getModuleRoots().add(root);
    }
  }
}
