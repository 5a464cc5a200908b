// Stand-in for the host platform's com.intellij.projectImport.ProjectAttachProcessor.
package com.intellij.projectImport;

import standin.Host;

/** Attaches a project to the open one; possible when the host registers such a processor. */
public abstract class ProjectAttachProcessor {
  public static boolean canAttachToProject() {
    try {
      return !Host.get().entries("com.intellij.projectAttachProcessor").isEmpty();
    }
    catch (IllegalStateException notStarted) {
      return false;
    }
  }
}
