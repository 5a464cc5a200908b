// Stand-in for the host platform's com.intellij.util.FileContentUtil.
package com.intellij.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.Collection;

public class FileContentUtil {
  /** Drops what was computed from the files so that they are read again: an empty list with includeOpenFiles means all. */
  public static void reparseFiles(Project project, Collection<?> files, boolean includeOpenFiles) {
    // Ignores includeOpenFiles, unlike the platform's version.
    for (Object file : files) {
      if (file instanceof VirtualFile) FileBasedIndex.getInstance().requestReindex((VirtualFile)file);
    }
  }
}
