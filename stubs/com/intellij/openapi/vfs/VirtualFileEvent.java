// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileEvent.
package com.intellij.openapi.vfs;

import java.util.EventObject;

/** A change to a file: created, deleted or its content changed. */
public class VirtualFileEvent extends EventObject {
  private final VirtualFile myFile;
  private final String myFileName;
  private final VirtualFile myParent;
  private final Object myRequestor;

  public VirtualFileEvent(Object requestor, VirtualFile file, String fileName, VirtualFile parent) {
    super(file);
    myRequestor = requestor;
    myFile = file;
    myFileName = fileName;
    myParent = parent;
  }

  /**
   * The two modification stamps are dropped here; the platform's event keeps them.
   */
  public VirtualFileEvent(Object requestor, VirtualFile file, VirtualFile parent, long oldModificationStamp, long newModificationStamp) {
    this(requestor, file, file.getName(), parent);
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public String getFileName() {
    return myFileName;
  }

  public VirtualFile getParent() {
    return myParent;
  }

  public Object getRequestor() {
    return myRequestor;
  }
}
