// Stand-in for the host platform's com.intellij.platform.DirectoryProjectGenerator.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

/** Makes a new project's files in its folder, from the settings its peer gathers. */
public interface DirectoryProjectGenerator<T> {
  String getName();

  default String getDescription() {
    return null;
  }

  Icon getLogo();

  void generateProject(Project project, VirtualFile baseDir, T settings, Module module);

  default ProjectGeneratorPeer<T> createPeer() {
    return new GeneratorPeerImpl<>();
  }
}
