// Stand-in for the host platform's com.intellij.openapi.roots.ModuleFileIndex.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

import java.util.List;

/** The file index narrowed to one module. */
public class ModuleFileIndex extends ProjectFileIndex {
  private final Module myModule;

  public ModuleFileIndex(Module module) {
    super(module.getProject());
    myModule = module;
  }

  @Override
  protected List<Module> modules() {
    return List.of(myModule);
  }
}
