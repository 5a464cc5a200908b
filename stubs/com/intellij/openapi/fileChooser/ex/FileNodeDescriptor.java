// Stand-in for the host platform's com.intellij.openapi.fileChooser.ex.FileNodeDescriptor.
package com.intellij.openapi.fileChooser.ex;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.fileChooser.FileElement;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** The descriptor of a file tree node: one file element, its icon and a comment. */
public class FileNodeDescriptor extends NodeDescriptor<FileElement> {
  private final FileElement myElement;
  private final String myComment;

  public FileNodeDescriptor(Project project, FileElement element, NodeDescriptor parentDescriptor, Icon icon, String name, String comment) {
    super(project, parentDescriptor);
    myElement = element;
    myName = name != null ? name : element.getName();
    myComment = comment;
    setIcon(icon);
  }

  @Override
  public FileElement getElement() {
    return myElement;
  }

  public String getComment() {
    return myComment;
  }

  /** The name stays the element's name. */
  @Override
  public boolean update() {
    String name = myElement.getName();
    boolean changed = name != null && !name.equals(myName);
    if (name != null) myName = name;
    return changed;
  }
}
