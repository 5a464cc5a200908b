// Stand-in for the host platform's com.intellij.psi.search.FileTypeIndex.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Files by file type, found by walking the folder of the scope's project. */
public final class FileTypeIndex {
  private FileTypeIndex() {
  }

  public static Collection<VirtualFile> getFiles(FileType fileType, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : FilenameIndex.projectFiles(scope.getProject())) {
      if (fileType.equals(file.getFileType()) && scope.contains(file)) result.add(file);
    }
    return result;
  }

  public static boolean containsFileOfType(FileType fileType, GlobalSearchScope scope) {
    return !getFiles(fileType, scope).isEmpty();
  }
}
