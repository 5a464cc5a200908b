// Stand-in for the host platform's com.intellij.openapi.module.Module.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

/** A part of a project with its own content roots, SDK and settings. */
public interface Module extends ComponentManager {
  Module[] EMPTY_ARRAY = new Module[0];

  String getName();

  Project getProject();

  String getModuleFilePath();

  default VirtualFile getModuleFile() {
    return LocalFileSystem.getInstance().findFileByPath(getModuleFilePath());
  }

  default boolean isLoaded() {
    return !isDisposed();
  }

  default String getModuleTypeName() {
    return ModuleType.get(this).getId();
  }

  default GlobalSearchScope getModuleScope() {
    return GlobalSearchScope.moduleScope(this);
  }

  /**
   * This stub ignores includeTests, while in the platform false leaves the module's test sources
   * out of the scope.
   */
  default GlobalSearchScope getModuleScope(boolean includeTests) {
    return GlobalSearchScope.moduleScope(this);
  }

  default GlobalSearchScope getModuleContentScope() {
    return GlobalSearchScope.moduleScope(this);
  }

  default GlobalSearchScope getModuleWithLibrariesScope() {
    return GlobalSearchScope.moduleWithLibrariesScope(this);
  }

  default GlobalSearchScope getModuleWithDependenciesScope() {
    return GlobalSearchScope.moduleWithDependenciesScope(this);
  }

  default GlobalSearchScope getModuleContentWithDependenciesScope() {
    return GlobalSearchScope.moduleWithDependenciesScope(this);
  }

  default GlobalSearchScope getModuleWithDependenciesAndLibrariesScope(boolean includeTests) {
    return GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(this, includeTests);
  }

  /** Options kept in the module file, such as its type. */
  String getOptionValue(String key);

  void setOption(String key, String value);
}
