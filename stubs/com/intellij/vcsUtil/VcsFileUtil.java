// Stand-in for the host platform's com.intellij.vcsUtil.VcsFileUtil.
package com.intellij.vcsUtil;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Adding new files to version control: the stand-in has no version control, so files stay as they are. */
public class VcsFileUtil {
  public static void addFilesToVcsWithConfirmation(Project project, VirtualFile... files) {
  }
}
