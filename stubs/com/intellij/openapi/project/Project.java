// Stand-in for the host platform's com.intellij.openapi.project.Project.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

/** A project: a folder on disk, with its own services. */
public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  boolean isDefault();

  boolean isInitialized();

  default boolean isOpen() {
    return !isDisposed();
  }
}
