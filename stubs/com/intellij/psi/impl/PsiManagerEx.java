// Stand-in for the host platform's com.intellij.psi.impl.PsiManagerEx.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;

/** The PSI manager with the members the host's own parts use. */
public abstract class PsiManagerEx extends PsiManager {
  public static PsiManagerEx getInstanceEx(Project project) {
    return PsiManagerImpl.getInstanceImpl(project);
  }

  public abstract boolean isBatchFilesProcessingMode();

  /** Runs the runnable after each change of the PSI. */
  public abstract void registerRunnableToRunOnAnyChange(Runnable runnable);
}
