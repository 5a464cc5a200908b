// Stand-in for the host platform's com.intellij.openapi.project.ProjectUtil.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class ProjectUtil {
  /** The folder where new projects go by default. */
  public static String getBaseDir() {
    return System.getProperty("user.home") + File.separator + "projects";
  }

  public static VirtualFile guessProjectDir(Project project) {
    return project == null || project.isDefault() ? null : project.getBaseDir();
  }
}
