// Stand-in for the host platform's com.intellij.openapi.fileTypes.FileTypeRegistry.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileTypeRegistry {
  public static FileTypeRegistry getInstance() {
    return FileTypeManager.getInstance();
  }

  public abstract FileType getFileTypeByFile(VirtualFile file);

  public abstract FileType getFileTypeByFileName(String fileName);

  public abstract FileType getFileTypeByExtension(String extension);

  public abstract FileType[] getRegisteredFileTypes();

  public abstract FileType findFileTypeByName(String name);

  public abstract boolean isFileIgnored(VirtualFile file);

  public boolean isFileOfType(VirtualFile file, FileType type) {
    return getFileTypeByFile(file) == type;
  }
}
