// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileSystem.
package com.intellij.openapi.vfs;

/** A file system: finds files by path; its files' URLs start with its protocol. */
public abstract class VirtualFileSystem {
  public abstract String getProtocol();

  public abstract VirtualFile findFileByPath(String path);

  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByPath(path);
  }

  /**
   * Does nothing here; platform file systems reread the disk.
   */
  public void refresh(boolean asynchronous) {
  }

  public boolean isReadOnly() {
    return false;
  }

  public void addVirtualFileListener(VirtualFileListener listener) {
    VirtualFileManager.getInstance().addVirtualFileListener(listener);
  }

  public void removeVirtualFileListener(VirtualFileListener listener) {
    VirtualFileManager.getInstance().removeVirtualFileListener(listener);
  }

  /** A name that a file can have: not empty, no separators, not "." or "..". */
  public boolean isValidName(String name) {
    return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
  }
}
