// Stand-in for the host platform's com.intellij.openapi.fileTypes.FileType.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public interface FileType {
  FileType[] EMPTY_ARRAY = new FileType[0];

  String getName();

  String getDescription();

  String getDefaultExtension();

  Icon getIcon();

  default boolean isBinary() {
    return false;
  }

  default boolean isReadOnly() {
    return false;
  }

  default String getCharset(VirtualFile file, byte[] content) {
    return null;
  }

  default String getDisplayName() {
    return getName();
  }
}
