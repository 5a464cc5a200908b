// Stand-in for the host platform's com.intellij.ide.actions.OpenFileAction.
package com.intellij.ide.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Opens a file in an editor; the stand-in host has no editor window, so it prints the file. */
public class OpenFileAction {
  public static void openFile(VirtualFile file, Project project) {
    System.out.println("[open] " + file.getPath());
  }

  public static void openFile(String filePath, Project project) {
    System.out.println("[open] " + filePath);
  }
}
