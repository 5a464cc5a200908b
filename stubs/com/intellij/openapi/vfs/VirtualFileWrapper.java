// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileWrapper.
package com.intellij.openapi.vfs;

import java.io.File;

/** A local file that may not exist yet, such as one chosen to save to. */
public class VirtualFileWrapper {
  private final File myFile;

  public VirtualFileWrapper(File file) {
    myFile = file;
  }

  public File getFile() {
    return myFile;
  }

  public boolean exists() {
    return myFile.exists();
  }

  public VirtualFile getVirtualFile() {
    return LocalFileSystem.getInstance().findFileByIoFile(myFile);
  }

  public VirtualFile getVirtualFile(boolean createIfNotExist) {
    if (createIfNotExist && !myFile.exists()) {
      try {
        myFile.getParentFile().mkdirs();
        myFile.createNewFile();
      }
      catch (java.io.IOException e) {
        return null;
      }
    }
    return getVirtualFile();
  }
}
