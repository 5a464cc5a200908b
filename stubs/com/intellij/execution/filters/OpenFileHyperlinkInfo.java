// Stand-in for the host platform's com.intellij.execution.filters.OpenFileHyperlinkInfo.
package com.intellij.execution.filters;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A console link to a line (0-based) of a file; navigating opens the file there. */
public class OpenFileHyperlinkInfo implements HyperlinkInfo {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myLine;
  private final int myColumn;

  public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line) {
    this(project, file, line, 0);
  }

  public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line, int column) {
    myProject = project;
    myFile = file;
    myLine = line;
    myColumn = column;
  }

  public VirtualFile getVirtualFile() {
    return myFile;
  }

  public int getLine() {
    return myLine;
  }

  public int getColumn() {
    return myColumn;
  }

  public Project getProject() {
    return myProject;
  }

  @Override
  public void navigate(Project project) {
    new OpenFileDescriptor(myProject, myFile, myLine, myColumn).navigate(true);
  }
}
