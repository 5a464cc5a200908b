// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileElement.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

/** A file shown in a file tree, with its name. */
public class FileElement {
  private final VirtualFile myFile;
  private final String myName;
  private FileElement myParent;

  public FileElement(VirtualFile file, String name) {
    myFile = file;
    myName = name;
  }

  public VirtualFile getFile() { return myFile; }
  public String getName() { return myName; }
  public FileElement getParent() { return myParent; }
  public void setParent(FileElement parent) { myParent = parent; }

  @Override
  public String toString() {
    return myName;
  }
}
