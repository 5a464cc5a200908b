// Stand-in for the host platform's com.intellij.psi.PsiFileSystemItem.
package com.intellij.psi;

import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.vfs.VirtualFile;

/** A file or a directory as PSI. */
public interface PsiFileSystemItem extends PsiNamedElement, NavigationItem {
  VirtualFile getVirtualFile();

  boolean isDirectory();

  @Override
  PsiFileSystemItem getParent();

  @Override
  String getName();
}
