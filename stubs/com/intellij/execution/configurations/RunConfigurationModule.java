// Stand-in for the host platform's com.intellij.execution.configurations.RunConfigurationModule.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

/** The module a run configuration runs in, kept by the module and by its name. */
public class RunConfigurationModule {
  private final Project myProject;
  private Module myModule;
  private String myModuleName;

  public RunConfigurationModule(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  /**
   * In this stub the module is only what setModule stored; unlike the platform, a name alone never
   * resolves to a module.
   */
  public Module getModule() {
    return myModule;
  }

  public void setModule(Module module) {
    myModule = module;
    myModuleName = module == null ? null : module.getName();
  }

  public String getModuleName() {
    return myModuleName;
  }

  public void setModuleName(String moduleName) {
    myModuleName = moduleName;
  }
}
