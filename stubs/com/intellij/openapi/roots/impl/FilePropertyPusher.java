// Stand-in for the host platform's com.intellij.openapi.roots.impl.FilePropertyPusher.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

/** Computes a property for files and folders (a folder's value goes down to what it holds) and keeps it with them. */
public interface FilePropertyPusher<T> {
  com.intellij.openapi.extensions.ExtensionPointName<FilePropertyPusher<?>> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.filePropertyPusher");

  Key<T> getFileDataKey();

  boolean pushDirectoriesOnly();

  default T getDefaultValue() {
    return null;
  }

  T getImmediateValue(Project project, VirtualFile file);

  T getImmediateValue(Module module);

  default boolean acceptsFile(VirtualFile file) {
    return false;
  }

  boolean acceptsDirectory(VirtualFile file, Project project);

  void persistAttribute(Project project, VirtualFile fileOrDir, T value) throws IOException;

  default void afterRootsChanged(Project project) {
  }
}
