// Stand-in for the host platform's com.intellij.platform.ModuleAttachProcessor.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

/** Attaches other projects' folders to an open project as modules; the project's own module is the primary one. */
public class ModuleAttachProcessor {
  /** The module whose content root is the project's folder, or the only module; null if there is no such module. */
  public static Module getPrimaryModule(Project project) {
    if (project == null) return null;
    Module[] modules = ModuleManager.getInstance(project).getModules();
    VirtualFile baseDir = project.getBaseDir();
    for (Module module : modules) {
      for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
        if (baseDir != null && baseDir.equals(entry.getFile())) return module;
      }
    }
    return modules.length == 1 ? modules[0] : null;
  }
}
