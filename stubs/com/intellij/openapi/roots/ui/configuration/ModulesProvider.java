// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ModulesProvider.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootModel;

public interface ModulesProvider {
  Module[] getModules();

  Module getModule(String name);

  ModuleRootModel getRootModel(Module module);
}
