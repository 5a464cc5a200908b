// Stand-in for the host platform's com.intellij.ide.util.newProjectWizard.impl.FrameworkSupportModelBase.
package com.intellij.ide.util.newProjectWizard.impl;

import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.project.Project;

import java.util.HashSet;
import java.util.Set;

/** A framework support model that keeps which frameworks are selected. */
public class FrameworkSupportModelBase implements FrameworkSupportModel {
  private final Project myProject;
  private final ModuleBuilder myModuleBuilder;
  private final Set<String> mySelected = new HashSet<>();

  public FrameworkSupportModelBase(Project project, ModuleBuilder builder) {
    myProject = project;
    myModuleBuilder = builder;
  }

  @Override public Project getProject() { return myProject; }
  @Override public ModuleBuilder getModuleBuilder() { return myModuleBuilder; }
  @Override public boolean isFrameworkSelected(String providerId) { return mySelected.contains(providerId); }

  @Override
  public void setFrameworkComponentEnabled(String providerId, boolean enabled) {
    // Here enabling also selects the framework; in the platform, enabling only makes its checkbox
    // usable, without checking it.
    if (enabled) mySelected.add(providerId);
    else mySelected.remove(providerId);
  }
}
