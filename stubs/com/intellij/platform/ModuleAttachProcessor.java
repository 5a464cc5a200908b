// Stand-in for the host platform's com.intellij.platform.ModuleAttachProcessor.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

/** Attaches other projects' folders to an open project as modules; the first module is the primary one. */
public class ModuleAttachProcessor {
  /** The project's primary module, as recorded by the host when it made the project's modules. */
  public static final Key<Module> PRIMARY_MODULE = Key.create("standin.primaryModule");

  public static Module getPrimaryModule(Project project) {
    return project == null ? null : project.getUserData(PRIMARY_MODULE);
  }
}
