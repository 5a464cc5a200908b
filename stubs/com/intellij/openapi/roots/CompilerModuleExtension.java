// Stand-in for the host platform's com.intellij.openapi.roots.CompilerModuleExtension.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

/** Where a module's compiled output goes: the stand-in compiles nothing, so there is none. */
public class CompilerModuleExtension {
  private final Module myModule;

  public CompilerModuleExtension(Module module) {
    myModule = module;
  }

  public static CompilerModuleExtension getInstance(Module module) {
    return module.getService(CompilerModuleExtension.class);
  }

  public VirtualFile[] getOutputRoots(boolean includeTests) {
    return VirtualFile.EMPTY_ARRAY;
  }

  public Module getModule() {
    return myModule;
  }
}
