// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

import java.util.Collection;
import java.util.Collections;

/** Tells the folders that file paths in some files are relative to ("psi.fileReferenceHelper"). */
public abstract class FileReferenceHelper {
  /**
   * isMine and getContexts are abstract on the platform, but here a helper that overrides neither
   * claims no file.
   */
  public boolean isMine(Project project, VirtualFile file) {
    return false;
  }

  public Collection<PsiFileSystemItem> getContexts(Project project, VirtualFile file) {
    return Collections.emptyList();
  }

  public Collection<PsiFileSystemItem> getRoots(com.intellij.openapi.module.Module module) {
    return Collections.emptyList();
  }

  public static PsiFileSystemItem getPsiFileSystemItem(PsiManager manager, VirtualFile file) {
    return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
  }
}
