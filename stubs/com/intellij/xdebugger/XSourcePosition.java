// Stand-in for the host platform's com.intellij.xdebugger.XSourcePosition.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

/** A place in a source file: line (0-based) and offset. */
public interface XSourcePosition {
  int getLine();

  int getOffset();

  VirtualFile getFile();

  Navigatable createNavigatable(Project project);
}
