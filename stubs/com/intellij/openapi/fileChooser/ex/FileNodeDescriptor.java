// Stand-in for the host platform's com.intellij.openapi.fileChooser.ex.FileNodeDescriptor.
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.fileChooser.FileElement;

import javax.swing.Icon;

/** The node of a file tree that shows one file element. */
public class FileNodeDescriptor {
  private final FileElement myElement;
  private final Icon myIcon;
  private final String myComment;

  public FileNodeDescriptor(FileElement element, Icon icon, String comment) {
    myElement = element;
    myIcon = icon;
    myComment = comment;
  }

  public FileElement getElement() { return myElement; }
  public Icon getIcon() { return myIcon; }
  public String getComment() { return myComment; }

  @Override
  public String toString() {
    return myElement.getName();
  }
}
