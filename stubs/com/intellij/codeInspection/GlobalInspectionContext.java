// Stand-in for the host platform's com.intellij.codeInspection.GlobalInspectionContext.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

/** A batch run of inspections over the project. */
public interface GlobalInspectionContext {
  Project getProject();
}
