// Stand-in for the host platform's com.intellij.openapi.module.ModifiableModuleModel.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

/** Changes to the project's modules, made at once on the module manager. */
public class ModifiableModuleModel {
  private final ModuleManager myManager;

  ModifiableModuleModel(ModuleManager manager) {
    myManager = manager;
  }

  public Module[] getModules() {
    return myManager.getModules();
  }

  public Module newModule(String filePath, String moduleTypeId) {
    return myManager.newModule(filePath, moduleTypeId);
  }

  public Module findModuleByName(String name) {
    return myManager.findModuleByName(name);
  }

  public void disposeModule(Module module) {
    myManager.disposeModule(module);
  }

  public Project getProject() {
    return myManager.getProject();
  }

  /**
   * Empty; IntelliJ applies pending changes only on commit.
   */
  public void commit() {
  }

  public void dispose() {
  }

  public boolean isChanged() {
    return false;
  }
}
