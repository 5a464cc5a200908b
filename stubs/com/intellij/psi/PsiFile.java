// Stand-in for the host platform's com.intellij.psi.PsiFile.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

/** A file's syntax tree, for one of the languages in its view provider. */
public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  @Override
  VirtualFile getVirtualFile();

  PsiDirectory getContainingDirectory();

  @Override
  PsiDirectory getParent();

  long getModificationStamp();

  PsiFile getOriginalFile();

  FileType getFileType();

  PsiFile[] getPsiRoots();

  FileViewProvider getViewProvider();

  void subtreeChanged();
}
