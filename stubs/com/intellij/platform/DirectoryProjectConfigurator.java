// Stand-in for the host platform's com.intellij.platform.DirectoryProjectConfigurator.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;

/** Sets up a project opened from a plain folder (its SDK, its source folders). */
public interface DirectoryProjectConfigurator {
  void configureProject(Project project, VirtualFile baseDir, Ref<Module> moduleRef, boolean newProject);
}
