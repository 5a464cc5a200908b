// Stand-in for the host platform's com.intellij.openapi.fileTypes.FileTypeManager.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileTypeManager extends FileTypeRegistry {
  public static FileTypeManager getInstance() {
    return FileTypeManagerEx.getInstanceEx();
  }

  public abstract boolean isFileIgnored(String name);

  public abstract String getIgnoredFilesList();

  public abstract void associateExtension(FileType type, String extension);

  public abstract String[] getAssociatedExtensions(FileType type);

  @Override
  public boolean isFileIgnored(VirtualFile file) {
    return isFileIgnored(file.getName());
  }
}
