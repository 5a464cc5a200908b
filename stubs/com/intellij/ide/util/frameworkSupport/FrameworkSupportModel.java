// Stand-in for the host platform's com.intellij.ide.util.frameworkSupport.FrameworkSupportModel.
package com.intellij.ide.util.frameworkSupport;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.project.Project;

/** The frameworks chosen for a new module, and the module's builder. */
public interface FrameworkSupportModel {
  Project getProject();

  ModuleBuilder getModuleBuilder();

  boolean isFrameworkSelected(String providerId);

  void setFrameworkComponentEnabled(String providerId, boolean enabled);
}
