// Stand-in for the host platform's com.intellij.refactoring.rename.RenamePsiFileProcessor.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;

/** Renames files and directories. */
public class RenamePsiFileProcessor extends RenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(PsiElement element) {
    return element instanceof PsiFileSystemItem;
  }
}
