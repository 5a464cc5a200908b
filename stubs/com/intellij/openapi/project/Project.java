// Stand-in for the host platform's com.intellij.openapi.project.Project.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

/** A project: a folder on disk, with its own services. */
public interface Project extends ComponentManager {
  String DIRECTORY_STORE_FOLDER = ".idea";

  String getName();

  String getBasePath();

  boolean isDefault();

  boolean isInitialized();

  default boolean isOpen() {
    return !isDisposed();
  }

  default VirtualFile getBaseDir() {
    String path = getBasePath();
    return path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
  }

  default String getPresentableUrl() {
    return getBasePath();
  }

  default String getProjectFilePath() {
    return getBasePath() == null ? null : getBasePath() + "/" + DIRECTORY_STORE_FOLDER + "/misc.xml";
  }

  default VirtualFile getProjectFile() {
    String path = getProjectFilePath();
    return path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
  }

  default String getLocationHash() {
    return getName() + Integer.toHexString(String.valueOf(getBasePath()).hashCode());
  }

  /**
   * Saving does nothing in this stub, unlike the platform, which writes the project's settings to
   * disk.
   */
  default void save() {
  }
}
