// Stand-in for the host platform's com.intellij.psi.PsiManager.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.util.PsiModificationTracker;

/** The project's PSI: the files and directories for virtual files, and the count of changes. */
public abstract class PsiManager {
  public static PsiManager getInstance(Project project) {
    return PsiManagerImpl.getInstanceImpl(project);
  }

  public abstract Project getProject();

  public abstract PsiFile findFile(VirtualFile file);

  public abstract FileViewProvider findViewProvider(VirtualFile file);

  public abstract PsiDirectory findDirectory(VirtualFile file);

  public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    if (element1 == element2) return true;
    if (element1 == null || element2 == null) return false;
    return element1.equals(element2) || element1.isEquivalentTo(element2) || element2.isEquivalentTo(element1);
  }

  public abstract PsiModificationTracker getModificationTracker();

  public abstract void addPsiTreeChangeListener(PsiTreeChangeListener listener);

  public abstract void addPsiTreeChangeListener(PsiTreeChangeListener listener, com.intellij.openapi.Disposable parentDisposable);

  public abstract void removePsiTreeChangeListener(PsiTreeChangeListener listener);

  public abstract void dropResolveCaches();

  public abstract void dropPsiCaches();

  public boolean isInProject(PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getViewProvider().getVirtualFile();
    return virtualFile != null && com.intellij.psi.search.GlobalSearchScope.projectScope(getProject()).contains(virtualFile);
  }
}
