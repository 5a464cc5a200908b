// Stand-in for the host platform's com.intellij.psi.PsiDirectory.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.IncorrectOperationException;

/** A directory as PSI. */
public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  @Override
  VirtualFile getVirtualFile();

  PsiDirectory getParentDirectory();

  @Override
  PsiDirectory getParent();

  PsiDirectory[] getSubdirectories();

  PsiFile[] getFiles();

  PsiDirectory findSubdirectory(String name);

  PsiFile findFile(String name);

  PsiDirectory createSubdirectory(String name) throws IncorrectOperationException;

  PsiFile createFile(String name) throws IncorrectOperationException;

  PsiElement add(PsiElement element) throws IncorrectOperationException;
}
