// Stand-in for the host platform's com.intellij.psi.util.PsiModificationTracker.
package com.intellij.psi.util;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.impl.PsiManagerImpl;

/** Counts the changes of the PSI. */
public interface PsiModificationTracker extends ModificationTracker {
  /** A dependency for cached values that holds while no PSI changes. */
  ModificationTracker MODIFICATION_COUNT = PsiManagerImpl::getModificationCount;

  /** Same as {@link #MODIFICATION_COUNT}: the stand-in host does not tell code blocks apart. */
  ModificationTracker OUT_OF_CODE_BLOCK_MODIFICATION_COUNT = PsiManagerImpl::getModificationCount;

  @Override
  long getModificationCount();

  long getOutOfCodeBlockModificationCount();

  long getJavaStructureModificationCount();

  static PsiModificationTracker getInstance(com.intellij.openapi.project.Project project) {
    return com.intellij.psi.PsiManager.getInstance(project).getModificationTracker();
  }
}
