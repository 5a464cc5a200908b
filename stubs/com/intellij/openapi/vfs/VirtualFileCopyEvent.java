// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileCopyEvent.
package com.intellij.openapi.vfs;

public class VirtualFileCopyEvent extends VirtualFileEvent {
  private final VirtualFile myOriginalFile;

  public VirtualFileCopyEvent(Object requestor, VirtualFile original, VirtualFile created) {
    super(requestor, created, created.getName(), created.getParent());
    myOriginalFile = original;
  }

  public VirtualFile getOriginalFile() {
    return myOriginalFile;
  }
}
